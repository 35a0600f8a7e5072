package com.networkutilities.bean;

/**
 * A relative mouse move, already multiplied by the mouse speed.
 */
public class MouseMoveBean extends RemoteBean {

    /**
     * The scaled move must fit in -32768..32767.
     */
    public short x;
    public short y;

    @Override
    public String toString() {
        return "MouseMoveBean x=" + x + " y=" + y;
    }
}
