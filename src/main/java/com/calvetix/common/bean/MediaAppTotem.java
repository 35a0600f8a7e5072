package com.calvetix.common.bean;

/**
 * Totem: P plays and pauses, N and B skip, F is full screen, M mutes. Totem has no stop key, so stop
 * sends pause (P).
 */
public class MediaAppTotem extends MediaApp {

    public MediaAppTotem() {
        super("p", "p", "p", "n", "b", "f", "m");
    }
}
