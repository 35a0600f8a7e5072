package com.calvetix.common;

/**
 * Implemented by screens that want connection status changes from the server manager.
 */
public interface GuiCallback {

    void updateGui(Object object);
}
