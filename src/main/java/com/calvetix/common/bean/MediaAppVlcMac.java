package com.calvetix.common.bean;

/**
 * VLC on a Mac: Space plays and pauses, Cmd+. stops, Cmd+Right and Cmd+Left skip, Cmd+F is full screen,
 * Cmd+Alt+Down mutes.
 */
public class MediaAppVlcMac extends MediaApp {

    public MediaAppVlcMac() {
        super("space", "space", "command--.", "command--right", "command--left", "command--f", "command--alt--down");
    }
}
