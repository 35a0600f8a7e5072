package com.calvetix.business.facade;

/**
 *
 * FACADE is a design pattern, it should provide a simple interface
 *  to the client and hide its complexities.
 *
 */
public interface AioFacade {
    /**
     * Stops any Bluetooth device discovery in progress.
     */
    public void cancelBluetoothDiscovery();
}
