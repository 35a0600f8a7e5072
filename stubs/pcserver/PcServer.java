/*
 * Stands in for the PC server program, the host the phone commands: that program is not rebuilt
 * here. This one listens on the port a device is set up with (UDP and TCP), answers the phone's
 * host discovery on UDP 9876 and prints every command it receives, decoded, one line each. It
 * moves no mouse and presses no key. Plain Java (no Android classes), started with
 *   java -cp target/classes pcserver.PcServer 19876
 */
package pcserver;

import com.networkutilities.bean.RemoteBean;
import com.networkutilities.util.BeanCodec;
import com.networkutilities.util.NetworkManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Prints the beans sent by the app over UDP and TCP, and answers discoverHost's probe.
 */
public class PcServer {

    public static final int DISCOVERY_PORT = 9876;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        final DatagramSocket discoverySocket = new DatagramSocket(DISCOVERY_PORT);
        final DatagramSocket udpSocket = new DatagramSocket(port);
        final ServerSocket tcpSocket = new ServerSocket(port);

        start("discovery", new Runnable() {
            @Override
            public void run() {
                answerDiscovery(discoverySocket);
            }
        });
        start("udp", new Runnable() {
            @Override
            public void run() {
                receiveUdp(udpSocket);
            }
        });
        System.out.println("PC server listening on UDP and TCP port " + port + ", discovery on UDP " + DISCOVERY_PORT);
        acceptTcp(tcpSocket);
    }

    private static void answerDiscovery(DatagramSocket socket) {
        byte[] buffer = new byte[256];
        byte[] answer = NetworkManager.DISCOVER_RESPONSE.getBytes(StandardCharsets.UTF_8);
        while (true) {
            try {
                DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
                socket.receive(probe);
                String text = new String(probe.getData(), 0, probe.getLength(), StandardCharsets.UTF_8);
                if (text.trim().equals(NetworkManager.DISCOVER_REQUEST)) {
                    socket.send(new DatagramPacket(answer, answer.length, probe.getSocketAddress()));
                    System.out.println("discovery probe from " + probe.getAddress().getHostAddress() + " answered");
                }
            } catch (IOException e) {
                System.out.println("discovery error: " + e);
            }
        }
    }

    private static void receiveUdp(DatagramSocket socket) {
        byte[] buffer = new byte[65536];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                RemoteBean bean = BeanCodec.read(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
                print("UDP " + packet.getAddress().getHostAddress(), bean);
            } catch (IOException e) {
                System.out.println("UDP error: " + e.getMessage());
            }
        }
    }

    private static void acceptTcp(ServerSocket server) throws IOException {
        while (true) {
            final Socket connection = server.accept();
            start("tcp", new Runnable() {
                @Override
                public void run() {
                    receiveTcp(connection);
                }
            });
        }
    }

    private static void receiveTcp(Socket connection) {
        String from = connection.getInetAddress().getHostAddress();
        try (Socket closing = connection) {
            InputStream input = new BufferedInputStream(closing.getInputStream());
            RemoteBean bean;
            while ((bean = BeanCodec.read(input)) != null) {
                print("TCP " + from, bean);
            }
        } catch (IOException e) {
            System.out.println("TCP error: " + e.getMessage());
        }
    }

    /** One line per command: line breaks inside a typed text are shown as \n. */
    private static void print(String from, RemoteBean bean) {
        System.out.println(from + ": " + String.valueOf(bean).replace("\r", "\\r").replace("\n", "\\n"));
    }

    private static void start(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }
}
