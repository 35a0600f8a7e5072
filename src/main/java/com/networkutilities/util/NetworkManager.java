package com.networkutilities.util;

import com.networkutilities.bean.ConnectionStatus;
import com.networkutilities.bean.FileBean;
import com.networkutilities.bean.RemoteBean;
import com.networkutilities.exceptions.AioIntegrationException;
import com.networkutilities.interfaces.GuiUpdater;
import com.networkutilities.interfaces.NetworkConnectionStrategy;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * Drives the current connection strategy: connects, encodes the beans for it and reports status
 * changes to the GUI updater.
 */
public class NetworkManager {

    /** Probe that discoverHost sends, and the answer a PC server gives to it. */
    public static final String DISCOVER_REQUEST = "AIO_DISCOVER";
    public static final String DISCOVER_RESPONSE = "AIO_HERE";

    /**
     * Where discoverHost sends its probe: the broadcast address on a phone. Runs and tests point
     * it at 127.0.0.1 (system property networkutilities.broadcastAddress, or this field).
     */
    public static String broadcastAddress = System.getProperty("networkutilities.broadcastAddress",
            "255.255.255.255");

    private volatile NetworkConnectionStrategy networkConnectionStrategy;
    private volatile GuiUpdater guiUpdater;

    /**
     * Sends the discovery probe to the broadcast address on the given UDP port and waits for a PC
     * server to answer. Blocks, so it must not run on the UI thread.
     *
     * @return the address of the first server that answers, null when none answers in time
     */
    public static InetAddress discoverHost(int udpPort, int timeoutMillis) {
        // Declared outside the try so the finally closes it even when the send or a receive
        // throws.
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            byte[] probe = DISCOVER_REQUEST.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName(broadcastAddress), udpPort));
            // The deadline is fixed once: a packet that is not the answer does not extend the
            // wait. With 2000 ms and a stray packet at 1500 ms, 500 ms are left.
            long deadline = System.currentTimeMillis() + timeoutMillis;
            byte[] buffer = new byte[256];
            while (true) {
                long remaining = deadline - System.currentTimeMillis();
                // setSoTimeout(0) would mean waiting forever, so a spent deadline must return
                // before it is set.
                if (remaining <= 0) {
                    return null;
                }
                socket.setSoTimeout((int) remaining);
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                socket.receive(answer);
                // Only the received length is decoded, since the buffer is reused and an earlier,
                // longer packet would leave its bytes in it. trim lets an answer end in a newline.
                String text = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8);
                // Any other packet, from any sender, is ignored and the loop waits out the rest of
                // the time.
                if (text.trim().equals(DISCOVER_RESPONSE)) {
                    return answer.getAddress();
                }
            }
        } catch (IOException e) {
            // A timeout, or no network to send on: no host found.
            LogUtilPc.logDebug("discoverHost: " + e);
            return null;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    public void setGuiUpdater(GuiUpdater guiUpdater) {
        this.guiUpdater = guiUpdater;
    }

    public void setNetworkConnectionStrategy(NetworkConnectionStrategy networkConnectionStrategy) {
        this.networkConnectionStrategy = networkConnectionStrategy;
    }

    /**
     * Throws when no strategy is chosen, unlike setRemotePort.
     */
    public void setRemoteAddress(String remoteAddress) throws AioIntegrationException {
        getStrategy().setRemoteAddress(remoteAddress);
    }

    /**
     * With no strategy the port is dropped, not kept for one chosen later.
     */
    public void setRemotePort(int remotePort) {
        if (networkConnectionStrategy != null) {
            networkConnectionStrategy.setRemotePort(remotePort);
        }
    }

    /**
     * Connects the current strategy. TCP connects here and name lookups happen here, so call it
     * off the UI thread.
     */
    public void connect(String remoteAddress) throws AioIntegrationException {
        getStrategy().connect(remoteAddress);
    }

    public void disConnect() {
        if (networkConnectionStrategy != null) {
            networkConnectionStrategy.disConnect();
        }
    }

    public void listenOnPort(int port) throws AioIntegrationException {
        getStrategy().listenOnPort(port);
    }

    /**
     * Encodes the bean at once (callers reuse their beans) and hands it to the strategy, which
     * writes it on its own thread. Throws when the strategy is not connected.
     */
    public void send(RemoteBean remoteBean) throws AioIntegrationException {
        // A file goes through sendFile because the strategy may need another way to carry it: UDP
        // cannot fit it in a datagram.
        if (remoteBean instanceof FileBean) {
            getStrategy().sendFile((FileBean) remoteBean);
        } else {
            getStrategy().send(BeanCodec.encode(remoteBean));
        }
    }

    public void notifyConnectionStatusChanged(ConnectionStatus connectionStatus) {
        LogUtilPc.logDebug(connectionStatus.toString());
        // Read once into a local, so a concurrent setGuiUpdater(null) between the check and the
        // call cannot cause a NullPointerException.
        GuiUpdater updater = guiUpdater;
        if (updater != null) {
            updater.updateGui(connectionStatus);
        }
    }

    /**
     * A message read from the remote side, as text with no framing. It is logged and passed on to
     * the GUI updater.
     */
    public void handleRecievedObjectMessage(String message) {
        LogUtilPc.logDebug("received: " + message);
        GuiUpdater updater = guiUpdater;
        if (updater != null) {
            updater.updateGui(message);
        }
    }

    /**
     * Resolves the address the strategies connect to (a name lookup for a host name).
     */
    static InetAddress resolve(String address, int port) throws AioIntegrationException {
        // A blank or whitespace-only address is rejected before it reaches the name lookup.
        if (address == null || address.trim().length() == 0) {
            throw new AioIntegrationException("noAddress", "No remote address is set");
        }
        // Only 1 to 65535 can be connected to; port 0 is rejected too.
        if (port <= 0 || port > 65535) {
            throw new AioIntegrationException("invalidPort", "Invalid remote port " + port);
        }
        try {
            // Trimmed, so an address typed with spaces around it still resolves.
            return InetAddress.getByName(address.trim());
        } catch (UnknownHostException e) {
            throw new AioIntegrationException("invalidAddress", "Unknown remote address " + address);
        }
    }

    private NetworkConnectionStrategy getStrategy() throws AioIntegrationException {
        // A local copy, so the check and the return see the same strategy even if it is changed
        // meanwhile.
        NetworkConnectionStrategy strategy = networkConnectionStrategy;
        if (strategy == null) {
            throw new AioIntegrationException("noConnectionType", "No connection type is chosen");
        }
        return strategy;
    }
}
