package com.calvetix.common.bean;

/**
 * Winamp: X plays, C pauses, V stops, B and Z skip, Alt+Enter is full screen. Winamp has no mute key, so
 * mute sends pause (C), which silences and resumes the same way.
 */
public class MediaAppWinamp extends MediaApp {

    public MediaAppWinamp() {
        super("x", "c", "v", "b", "z", "alt--enter", "c");
    }
}
