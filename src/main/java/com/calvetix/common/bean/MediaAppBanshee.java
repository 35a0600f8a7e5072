package com.calvetix.common.bean;

/**
 * Banshee: Space plays and pauses, N and B skip, F is full screen, M mutes. Banshee has no stop key, so
 * stop sends pause (Space).
 */
public class MediaAppBanshee extends MediaApp {

    public MediaAppBanshee() {
        super("space", "space", "space", "n", "b", "f", "m");
    }
}
