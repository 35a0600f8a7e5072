/*
 * Sends each bean as one datagram from a local socket to the stored remote address and port, while
 * a file is written over a new TCP connection to that same port. Both kinds of send are queued on
 * the inherited send queue and capture their target when called, so a later connect or disConnect
 * does not redirect them. listenOnPort runs a thread that turns every received datagram into a
 * text message for the network manager, and disConnect closes both sockets and drops queued sends.
 */
package com.networkutilities.util;

import com.networkutilities.bean.FileBean;
import com.networkutilities.exceptions.AioIntegrationException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

/**
 * WiFi transport: each bean goes to the PC as one datagram to the remote address and port. A file
 * does not fit a datagram, so it goes over a TCP connection to the same port.
 */
public class UdpNetworkStrategy extends IpNetworkStrategy {

    private static UdpNetworkStrategy singlton = new UdpNetworkStrategy();

    private volatile DatagramSocket socket;
    private DatagramSocket listenSocket;

    public static UdpNetworkStrategy getInstanse() {
        return singlton;
    }

    private UdpNetworkStrategy() {
        super("udp-send");
    }

    /**
     * Resolves the address (given here or set before) and opens the socket the beans are sent
     * from. No packet is sent: UDP has no connection to make.
     */
    @Override
    public void connect(String remoteIp) throws AioIntegrationException {
        // Resolving before disConnect means a bad address throws while the current socket is still
        // usable.
        InetAddress address = resolveRemote(remoteIp);
        disConnect();
        try {
            // A socket on a free local port; nothing in this class receives on it, since listening
            // uses its own socket.
            socket = new DatagramSocket();
        } catch (SocketException e) {
            throw new AioIntegrationException("connectionFailed", e.getMessage());
        }
        remoteAddress = address;
    }

    @Override
    public void disConnect() {
        sendQueue.cancel();
        DatagramSocket oldSocket = socket;
        socket = null;
        if (oldSocket != null) {
            oldSocket.close();
        }
        if (listenSocket != null) {
            // Closing it makes the blocked receive throw, and the listener loop ends because
            // isClosed is then true.
            listenSocket.close();
            listenSocket = null;
        }
    }

    @Override
    public void send(final byte[] bytesPack) throws AioIntegrationException {
        // Socket, address and port are read once, so a queued datagram goes where it was aimed at
        // call time even if connect or setRemotePort changes them later.
        final DatagramSocket target = socket;
        final InetAddress address = remoteAddress;
        final int port = remotePort;
        if (target == null || address == null) {
            throw new AioIntegrationException("notConnected", "Not connected to a remote PC");
        }
        sendQueue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    target.send(new DatagramPacket(bytesPack, bytesPack.length, address, port));
                } catch (IOException e) {
                    reportSendFailure(e);
                }
            }
        });
    }

    @Override
    public void sendFile(FileBean fileBean) throws AioIntegrationException {
        final InetAddress address = remoteAddress;
        final int port = remotePort;
        // The datagram socket is only checked here as the sign of being connected; the file itself
        // goes over its own TCP socket.
        if (socket == null || address == null) {
            throw new AioIntegrationException("notConnected", "Not connected to a remote PC");
        }
        // Encoded on the calling thread, so the caller may reuse the bean as soon as this returns.
        final byte[] bytes = BeanCodec.encode(fileBean);
        sendQueue.execute(new Runnable() {
            @Override
            public void run() {
                // One connection per file, closed by try-with-resources right after the write.
                try (Socket tcpSocket = new Socket()) {
                    tcpSocket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT_MILLIS);
                    tcpSocket.getOutputStream().write(bytes);
                } catch (IOException e) {
                    reportSendFailure(e);
                }
            }
        });
    }

    /**
     * Receives datagrams on the port and hands each one to the network manager as text.
     */
    @Override
    public void listenOnPort(int port) throws AioIntegrationException {
        // When already listening the call just returns, and a different port is not opened.
        if (listenSocket != null) {
            return;
        }
        final DatagramSocket receiver;
        try {
            receiver = new DatagramSocket(port);
        } catch (SocketException e) {
            throw new AioIntegrationException("listenFailed", e.getMessage());
        }
        listenSocket = receiver;
        startThread("udp-listen", new Runnable() {
            @Override
            public void run() {
                // 65536 bytes hold any UDP payload, so no datagram is cut; one buffer is reused
                // because each packet is decoded before the next receive.
                byte[] buffer = new byte[65536];
                while (!receiver.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        receiver.receive(packet);
                        networkManager.handleRecievedObjectMessage(
                                new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        LogUtilPc.logDebug("udp listener stopped: " + e);
                    }
                }
            }
        });
    }

    /**
     * Shared by datagram and file sends, which both fail on the queue thread after send has
     * returned.
     */
    private void reportSendFailure(IOException e) {
        LogUtilPc.logDebug("udp send failed: " + e);
        notifyStatus("client", "sendFailed", "Can't send to the remote PC: " + e.getMessage());
    }
}
