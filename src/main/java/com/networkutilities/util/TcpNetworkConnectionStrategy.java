/*
 * Keeps one TCP connection to the PC at a time, opened by connect or the newest one accepted by
 * listenOnPort. All writes go through the inherited send queue, so they happen off the caller's
 * thread and in order. Each connection gets a reader thread that passes what arrives to the
 * network manager. The socket field is the shared state: send reads it, useSocket sets it, and
 * disConnect and the reader clear it.
 */
package com.networkutilities.util;

import com.networkutilities.bean.FileBean;
import com.networkutilities.exceptions.AioIntegrationException;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * TCP transport: the beans go to the PC one line after the other over one connection, made by
 * connect or accepted by listenOnPort. What the PC sends back is handed to the network manager.
 */
public class TcpNetworkConnectionStrategy extends IpNetworkStrategy {

    /**
     * Created when the class loads; the private constructor leaves getInstanse as the only way to
     * reach it, so all callers share one connection.
     */
    private static TcpNetworkConnectionStrategy singlton = new TcpNetworkConnectionStrategy();

    /**
     * Volatile because send, the reader threads and the accept thread use it outside any lock.
     */
    private volatile Socket socket;
    private ServerSocket serverSocket;

    public static TcpNetworkConnectionStrategy getInstanse() {
        return singlton;
    }

    private TcpNetworkConnectionStrategy() {
        super("tcp-send");
    }

    /**
     * Opens the connection; blocks up to five seconds, so call it off the UI thread.
     */
    @Override
    public void connect(String remoteIp) throws AioIntegrationException {
        // Resolving before disConnect means a bad address throws while the current connection is
        // still open.
        InetAddress address = resolveRemote(remoteIp);
        disConnect();
        Socket newSocket = new Socket();
        try {
            newSocket.connect(new InetSocketAddress(address, remotePort), CONNECT_TIMEOUT_MILLIS);
        } catch (IOException e) {
            // The old connection is already gone here, since disConnect ran above, so a failed
            // connect leaves none.
            closeQuietly(newSocket);
            throw new AioIntegrationException("connectionFailed", "Can't connect to " + address.getHostAddress()
                    + ":" + remotePort);
        }
        remoteAddress = address;
        useSocket(newSocket);
    }

    @Override
    public void disConnect() {
        // Queued writes are dropped first, so they do not run against the socket being closed.
        sendQueue.cancel();
        Socket oldSocket = socket;
        // Cleared before the close, so any send after this point throws notConnected.
        socket = null;
        closeQuietly(oldSocket);
        if (serverSocket != null) {
            try {
                // Closing the server makes the pending accept throw, and the accept loop then ends
                // because isClosed is true.
                serverSocket.close();
            } catch (IOException e) {
                LogUtilPc.logDebug("tcp server close: " + e);
            }
            serverSocket = null;
        }
    }

    @Override
    public void send(final byte[] bytesPack) throws AioIntegrationException {
        // Read once, so the queued write goes to the socket that was current at the call, even if
        // a connect or accept replaces it before the write runs.
        final Socket target = socket;
        if (target == null) {
            throw new AioIntegrationException("notConnected", "Not connected to a remote PC");
        }
        sendQueue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    target.getOutputStream().write(bytesPack);
                } catch (IOException e) {
                    LogUtilPc.logDebug("tcp send failed: " + e);
                    // The caller has already returned, so a failed write is reported as a status
                    // through the manager instead of thrown.
                    notifyStatus("client", "sendFailed", "Can't send to the remote PC: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void sendFile(FileBean fileBean) throws AioIntegrationException {
        send(BeanCodec.encode(fileBean));
    }

    /**
     * Accepts connections on the port; the newest one becomes the connection the beans go to.
     */
    @Override
    public void listenOnPort(int port) throws AioIntegrationException {
        // When already listening the call just returns, and a different port is not opened.
        if (serverSocket != null) {
            return;
        }
        final ServerSocket server;
        try {
            server = new ServerSocket(port);
        } catch (IOException e) {
            throw new AioIntegrationException("listenFailed", e.getMessage());
        }
        serverSocket = server;
        startThread("tcp-accept", new Runnable() {
            @Override
            public void run() {
                // An IOException while the server is open is logged and the loop accepts again.
                while (!server.isClosed()) {
                    try {
                        Socket accepted = server.accept();
                        // The previous connection is closed so only the newest peer receives
                        // beans.
                        closeQuietly(socket);
                        useSocket(accepted);
                    } catch (IOException e) {
                        LogUtilPc.logDebug("tcp accept stopped: " + e);
                    }
                }
            }
        });
    }

    /**
     * Makes the socket the current connection and reads from it until it ends.
     */
    private void useSocket(final Socket connection) {
        // Set before the reader starts, so send can use the connection as soon as this returns.
        socket = connection;
        startThread("tcp-read", new Runnable() {
            @Override
            public void run() {
                // Each read of up to 8192 bytes is decoded and passed on as one message; no line
                // or length framing is applied here.
                byte[] buffer = new byte[8192];
                try {
                    InputStream input = connection.getInputStream();
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        networkManager.handleRecievedObjectMessage(new String(buffer, 0, count, StandardCharsets.UTF_8));
                    }
                } catch (IOException e) {
                    LogUtilPc.logDebug("tcp read stopped: " + e);
                }
                // Only a connection that ends by itself is reported; disConnect clears the field
                // first.
                if (socket == connection) {
                    socket = null;
                    closeQuietly(connection);
                    notifyStatus("server", "tcpConnectionLost", "Remote PC disconnected");
                }
            }
        });
    }

    /**
     * Accepts null, so it can be called when there is no connection.
     */
    private static void closeQuietly(Socket connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
                LogUtilPc.logDebug("tcp close: " + e);
            }
        }
    }
}
