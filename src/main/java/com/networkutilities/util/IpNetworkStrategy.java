/*
 * Holds what the UDP and TCP strategies share: the address, port and network manager set through
 * the interface setters, address resolution for connect, status reporting, and thread helpers. The
 * address and port fields are volatile, so a value written on one thread is seen by reads on
 * another. cancelOperations stops the shared send queue only.
 */
package com.networkutilities.util;

import com.networkutilities.bean.ConnectionStatus;
import com.networkutilities.exceptions.AioIntegrationException;
import com.networkutilities.interfaces.NetworkConnectionStrategy;

import java.net.InetAddress;

/**
 * Base of the WiFi transports (UDP and TCP): the remote address and port, the send thread and the
 * status reports they share.
 */
public abstract class IpNetworkStrategy implements NetworkConnectionStrategy {

    protected static final int CONNECT_TIMEOUT_MILLIS = 5000;

    protected final SendQueue sendQueue;
    protected NetworkManager networkManager;
    protected volatile String remoteAddressString;
    protected volatile InetAddress remoteAddress;
    protected volatile int remotePort;

    protected IpNetworkStrategy(String sendThreadName) {
        sendQueue = new SendQueue(sendThreadName);
    }

    /**
     * Resolves the address given to connect, or the one set before.
     */
    protected InetAddress resolveRemote(String remoteIp) throws AioIntegrationException {
        // A null argument keeps the address set earlier; a non-null one replaces it for later
        // calls too.
        if (remoteIp != null) {
            remoteAddressString = remoteIp;
        }
        return NetworkManager.resolve(remoteAddressString, remotePort);
    }

    protected void notifyStatus(String side, String code, String message) {
        // With no network manager set, status changes are dropped.
        if (networkManager != null) {
            networkManager.notifyConnectionStatusChanged(new ConnectionStatus(side, code, message));
        }
    }

    protected static void startThread(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        // Daemon threads do not keep the process's JVM alive on their own.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void listenOnPort() throws AioIntegrationException {
        // Uses the port set by setRemotePort, or 0 if none was set.
        listenOnPort(remotePort);
    }

    @Override
    public void setNetworkManager(NetworkManager networkManager) {
        this.networkManager = networkManager;
    }

    @Override
    public void setRemoteAddress(String remoteAddressString) {
        this.remoteAddressString = remoteAddressString;
    }

    @Override
    public void setRemoteAddress(InetAddress remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    @Override
    public void setRemotePort(int port) {
        this.remotePort = port;
    }

    @Override
    public InetAddress getRemoteAddress() {
        return remoteAddress;
    }

    @Override
    public void cancelOperations() {
        // Cancels only the send queue; threads started through startThread are not touched here.
        sendQueue.cancel();
    }
}
