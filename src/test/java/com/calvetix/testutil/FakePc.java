/*
 * Listens on one loopback port for both UDP datagrams and TCP streams, decodes each payload with
 * BeanCodec, and puts the beans into one blocking queue that tests drain with next(). The system
 * picks a free TCP port, and the UDP socket is bound to the same number, so the app can be given
 * one port whatever transport it uses. Two daemon threads do the receiving. close() ends both
 * loops by closing their sockets, then calls the facade's disConnect. connectApp() points the
 * app's facade at the bound port, so it only works on a constructed instance.
 */
package com.calvetix.testutil;

import com.calvetix.business.facade.impl.AioFacadeImple;
import com.calvetix.common.Global;
import com.calvetix.common.bean2.RemoteDeviceDto;
import com.networkutilities.bean.RemoteBean;
import com.networkutilities.util.BeanCodec;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A PC on 127.0.0.1 for tests: receives beans over UDP and TCP on one port and queues them
 * decoded, in arrival order.
 */
public class FakePc implements Closeable {

    private final DatagramSocket udp;
    private final ServerSocket tcp;
    /**
     * The receiver threads add to this queue and the test thread polls it. LinkedBlockingQueue is
     * thread-safe, so no extra locking is needed, and beans from both transports keep the order in
     * which add is called.
     */
    private final BlockingQueue<RemoteBean> received = new LinkedBlockingQueue<>();

    public FakePc() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Port 0 lets the system choose any free port, the backlog is 5, and the socket is bound
        // to loopback only.
        tcp = new ServerSocket(0, 5, loopback);
        // Reuses the TCP socket's port number, so getPort answers for both transports.
        udp = new DatagramSocket(tcp.getLocalPort(), loopback);
        Thread udpThread = new Thread(() -> {
            // One 64 KiB buffer is reused for every datagram, which is enough for the largest UDP
            // payload. Each packet is decoded before the next receive overwrites the buffer.
            byte[] buffer = new byte[65536];
            while (!udp.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    udp.receive(packet);
                    // Only the first getLength bytes belong to this datagram. The buffer may still
                    // hold bytes from a longer, earlier one.
                    received.add(BeanCodec.read(new ByteArrayInputStream(packet.getData(), 0, packet.getLength())));
                } catch (IOException e) {
                    // close() makes receive throw a SocketException, which is an IOException, so
                    // this return is how the thread ends.
                    return;
                }
            }
        });
        Thread tcpThread = new Thread(() -> {
            while (!tcp.isClosed()) {
                // Handles one sender at a time: the next accept only runs after this connection's
                // stream ends.
                try (Socket socket = tcp.accept()) {
                    RemoteBean bean;
                    // Reads beans back to back from one connection until read returns null, which
                    // ends that connection.
                    while ((bean = BeanCodec.read(socket.getInputStream())) != null) {
                        received.add(bean);
                    }
                } catch (IOException e) {
                    // next connection, or closed
                }
            }
        });
        // Daemon threads cannot keep the JVM alive after the tests finish.
        udpThread.setDaemon(true);
        tcpThread.setDaemon(true);
        udpThread.start();
        tcpThread.start();
    }

    public int getPort() {
        return tcp.getLocalPort();
    }

    /** Connects the app to this PC over WiFi the way the remote devices screen does. */
    public FakePc connectApp() throws Exception {
        AioFacadeImple facade = AioFacadeImple.getInstanse();
        facade.setConnectionType("wifi");
        facade.setRemoteAddress("127.0.0.1");
        facade.setRemotePort(getPort());
        facade.connect(null);
        // Marks the app as connected to this PC, in the global state that the app's code reads.
        Global.currentRemoteDevice = new RemoteDeviceDto("Test PC", "wifi", "127.0.0.1", "", "", getPort(), getPort(), "computer");
        Global.currentRemoteDevice.isConnected = true;
        return this;
    }

    /** The next bean received, as its toString, or null after two seconds. */
    public String next() throws InterruptedException {
        // Returns null if nothing arrives within two seconds, so a missing bean fails an
        // assertEquals instead of hanging the test.
        RemoteBean bean = received.poll(2, TimeUnit.SECONDS);
        return bean == null ? null : bean.toString();
    }

    @Override
    public void close() {
        udp.close();
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
        // Runs after both sockets are closed, so the shared facade singleton does not stay
        // connected into the next test.
        AioFacadeImple.getInstanse().disConnect();
    }
}
