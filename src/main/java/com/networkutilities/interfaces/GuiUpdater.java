package com.networkutilities.interfaces;

/**
 * Receives what the network manager reports: connection status objects and received messages.
 * Called on the network threads.
 */
public interface GuiUpdater {

    /**
     * Implementations that touch views must move the work to the main thread themselves.
     */
    void updateGui(Object object);
}
