package com.networkutilities.interfaces;

import com.networkutilities.bean.FileBean;
import com.networkutilities.exceptions.AioIntegrationException;
import com.networkutilities.util.NetworkManager;

import java.net.InetAddress;

/**
 * A transport to the remote PC (UDP, TCP, Bluetooth). Sends return at once: the bytes are written
 * on the strategy's own thread, but a send with no connection throws.
 */
public interface NetworkConnectionStrategy {

    /**
     * Returns once the bytes are queued. A write that fails later is not thrown to the caller.
     */
    void send(byte[] bytesPack) throws AioIntegrationException;

    /**
     * The file goes as a header line followed by its content bytes, as encoded by BeanCodec.
     */
    void sendFile(FileBean fileBean) throws AioIntegrationException;

    /**
     * In IpNetworkStrategy this listens on the port set by setRemotePort.
     */
    void listenOnPort() throws AioIntegrationException;

    void listenOnPort(int port) throws AioIntegrationException;

    void connect(String remoteIp) throws AioIntegrationException;

    void disConnect();

    void setNetworkManager(NetworkManager networkManager);

    void setRemoteAddress(String remoteAddressString);

    void setRemoteAddress(InetAddress remoteAddress);

    void setRemotePort(int port);

    InetAddress getRemoteAddress();

    void cancelOperations();
}
