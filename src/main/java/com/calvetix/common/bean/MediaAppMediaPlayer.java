package com.calvetix.common.bean;

/**
 * Windows Media Player: Ctrl+P plays and pauses, Ctrl+S stops, Ctrl+F and Ctrl+B skip, Alt+Enter is full
 * screen, F7 mutes.
 */
public class MediaAppMediaPlayer extends MediaApp {

    public MediaAppMediaPlayer() {
        super("control--p", "control--p", "control--s", "control--f", "control--b", "alt--enter", "f7");
    }
}
