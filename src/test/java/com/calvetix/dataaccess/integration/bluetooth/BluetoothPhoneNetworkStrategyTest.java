/*
 * Runs BluetoothPhoneNetworkStrategy on Robolectric's shadow Bluetooth sockets in both roles.
 * Before each test a new network manager is attached to the shared singleton strategy, with a GUI
 * updater that records every report and the thread that made it, so a test can later interrupt
 * that reader thread. The client test checks that the output is ready when the connection is
 * reported, that a character split over two reads arrives whole, and that connecting again takes
 * the new socket; the server test checks that a failed accept ends its thread and that a new
 * peer's output replaces the old one.
 */
package com.calvetix.dataaccess.integration.bluetooth;

import static com.calvetix.testutil.MarketFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.calvetix.dataaccess.integration.bluetooth.threadhandler.BluetoothServerThreadHandler;
import com.networkutilities.bean.ConnectionStatus;
import com.networkutilities.util.NetworkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Bluetooth connection on the shadow sockets: the client connecting (again) to a PC, and the
 * server role accepting peers. Each report of the network manager is kept with the thread that
 * made it.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPhoneNetworkStrategyTest {

    private static final String PC = "00:11:22:AA:BB:01";
    /**
     * The standard Serial Port Profile UUID used for RFCOMM serial links.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothPhoneNetworkStrategy strategy = BluetoothPhoneNetworkStrategy.getInstanse();
    /**
     * Thread-safe lists, because reports come from the strategy's reader threads while the test
     * thread polls them.
     */
    private final List<Object> reports = new CopyOnWriteArrayList<>();
    private final List<Thread> reporters = new CopyOnWriteArrayList<>();

    @Before
    public void reportToThisTest() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        NetworkManager manager = new NetworkManager();
        manager.setGuiUpdater(object -> {
            reporters.add(Thread.currentThread());
            // A connection status is stored as whether getDefaultOutput was already set at that
            // moment, so "can send" shows the output is ready before listeners hear of the
            // connection.
            boolean connected = object instanceof ConnectionStatus
                    && "acceptBluetoothConnection".equals(((ConnectionStatus) object).getCode());
            // A listener told of the connection may send at once.
            reports.add(connected ? (strategy.getDefaultOutput() != null ? "can send" : "cannot send") : object);
        });
        strategy.setNetworkManager(manager);
    }

    @Test
    public void clientCanSendWhenConnectedDecodesSplitCharactersAndKeepsANewConnection() throws Exception {
        // Made before connect so the test holds the shadow socket the strategy then uses and can
        // feed data into it.
        BluetoothSocket first = socketToPc();
        strategy.setRemoteAddress(PC);
        strategy.connect(PC);
        // The one report expected here is the connection status.
        waitFor("the connection", () -> reports.size() == 1);
        // "é" comes in two reads, split between its two UTF-8 bytes.
        OutputStream pc = shadowOf(first).getInputStreamFeeder();
        pc.write(0xC3);
        pc.flush();
        Thread.sleep(300);
        pc.write(0xA9);
        pc.flush();
        // The wait ends on a third report or on the é; if the bytes 0xC3 and 0xA9 were passed on
        // as two messages, the list no longer matches the assert below.
        waitFor("the character", () -> reports.size() == 3 || "é".equals(reports.get(reports.size() - 1)));

        // Resets the shadow device so the second connect gets the new socket made below.
        ShadowBluetoothDevice.reset();
        BluetoothSocket second = socketToPc();
        strategy.connect(PC);
        // The third report is the second connection's status.
        waitFor("the new connection", () -> reports.size() >= 3);
        // On a phone the read of the closed first socket fails; the shadow's read waits, so it is
        // interrupted.
        Thread firstClient = reporters.get(0);
        // The first recorded reporter is the thread that reported the first connection, the reader
        // of the first socket.
        firstClient.interrupt();
        firstClient.join(5000);

        // Exactly two connection reports and one whole character, with nothing else from the first
        // socket's reader.
        assertEquals(Arrays.asList("can send", "é", "can send"), reports);
        assertTrue(second.isConnected());
        assertNotNull(strategy.getDefaultOutput());
        strategy.disConnect();
    }

    @Test
    public void serverKeepsTheNewPeersOutputAndStopsWhenAcceptFails() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothServerSocket closed = adapter.listenUsingRfcommWithServiceRecord("closed", SERIAL_PORT);
        closed.close();
        // The server socket is closed before the handler starts, so its accept fails at once and
        // the thread has to end by itself.
        BluetoothServerThreadHandler failing = new BluetoothServerThreadHandler(closed, strategy);
        failing.start();
        failing.join(5000);
        assertFalse(failing.isAlive());

        BluetoothServerSocket serverSocket = adapter.listenUsingRfcommWithServiceRecord("test", SERIAL_PORT);
        BluetoothServerThreadHandler server = new BluetoothServerThreadHandler(serverSocket, strategy);
        server.start();
        // deviceConnected hands the server a peer socket as if that device had connected.
        BluetoothSocket first = shadowOf(serverSocket).deviceConnected(adapter.getRemoteDevice(PC));
        shadowOf(first).getInputStreamFeeder().write('a');
        shadowOf(first).getInputStreamFeeder().flush();
        // The peer's 'a' is the only report expected, as the final assert confirms.
        waitFor("the first peer's message", () -> reports.size() == 1);
        DataOutputStream firstOutput = strategy.getDefaultOutput();
        shadowOf(serverSocket).deviceConnected(adapter.getRemoteDevice("00:11:22:AA:BB:02"));
        // Waits until the second peer's output has replaced the first one's.
        waitFor("the new peer's output", () -> strategy.getDefaultOutput() != null && strategy.getDefaultOutput() != firstOutput);
        // As above: the first listener's read fails once it is disconnected.
        Thread firstListener = reporters.get(0);
        firstListener.interrupt();
        firstListener.join(5000);

        assertEquals(Arrays.asList("a"), reports);
        assertNotNull(strategy.getDefaultOutput());
        server.disconnect();
    }

    private static BluetoothSocket socketToPc() throws Exception {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PC).createRfcommSocketToServiceRecord(SERIAL_PORT);
    }
}
