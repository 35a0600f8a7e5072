package com.calvetix.common.bean;

/**
 * VLC (Windows, Linux): Space plays and pauses, S stops, N and P skip, F is full screen, M mutes.
 */
public class MediaAppVlc extends MediaApp {

    public MediaAppVlc() {
        super("space", "space", "s", "n", "p", "f", "m");
    }
}
