package com.calvetix.common.bean;

/**
 * Media Player Classic: Space plays and pauses, "." stops, Page Down and Page Up skip, Alt+Enter is full
 * screen, Ctrl+M mutes.
 */
public class MediaAppMediaPlayerClassic extends MediaApp {

    public MediaAppMediaPlayerClassic() {
        super("space", "space", ".", "pagedown", "pageup", "alt--enter", "control--m");
    }
}
