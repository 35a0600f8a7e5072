/*
 * Walks the saved PCs screen end to end under Robolectric. A device is added through the dialog,
 * then picked from its row's context menu to connect, edit, disconnect or delete. Each step is
 * checked in the device manager, Global, preferences and the action bar. Commands sent from other
 * screens are read on the far side: from a fake PC for WiFi, or from the Bluetooth socket's output
 * sink. Connection work finishes asynchronously, so waitFor polls with looper idles until a toast
 * or state appears, and chooseFromContextMenu opens a row's menu and picks an item by its title.
 */
package com.calvetix.ui.remotedevices.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calvetix.business.impl.RemoteDeviceManagerImpl;
import com.calvetix.common.Global;
import com.calvetix.common.bean2.RemoteDeviceDto;
import com.calvetix.common.util.AIOPreferencesManager;
import com.calvetix.dataaccess.integration.bluetooth.BluetoothPhoneNetworkStrategy;
import com.calvetix.testutil.FakePc;
import com.calvetix.ui.activity.MainDashboardActivity;
import com.calvetix.ui.activity.PowePointActivity;
import com.calvetix.ui.remotedevices.activity.RemoteDevicesActivity;
import com.cytario.R;
import com.networkutilities.util.BeanCodec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * The saved PCs screen as the user reaches it from the launcher: add, connect, send, disconnect,
 * edit and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDevicesFragmentTest {

    /**
     * Only the WiFi test creates one; tearDown closes it when present.
     */
    private FakePc pc;

    /** The database and Global outlive a test, so each test starts with no saved or current device. */
    @Before
    public void forgetSavedDevices() {
        for (RemoteDeviceDto device : RemoteDeviceManagerImpl.getInstance().getAllRemoteDevices()) {
            RemoteDeviceManagerImpl.getInstance().removeRemoteDevice(device);
        }
        Global.currentRemoteDevice = null;
    }

    @After
    public void tearDown() {
        if (pc != null) {
            pc.close();
        }
    }

    @Test
    public void wifiDeviceAddedFromTheLauncherConnectsAndReceivesACommand() throws Exception {
        // Not connected here; the app connects to it through the devices screen, using its port.
        pc = new FakePc();
        MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        idle();
        // The "Connect" action of the not-connected snackbar opens the devices screen.
        dashboard.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The devices screen is built from the intent the dashboard started, as it is when the
        // user follows the launcher path.
        RemoteDevicesActivity devices = Robolectric.buildActivity(RemoteDevicesActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        idle();

        // Menu item id 1 opens the add dialog; the port field takes the fake PC's port.
        shadowOf(devices).clickMenuItem(1);
        idle();
        View form = dialogView(devices);
        ((EditText) form.findViewById(R.id.txtDisplayName)).setText("Office PC");
        ((EditText) form.findViewById(R.id.txtIpAddress)).setText("127.0.0.1");
        ((EditText) form.findViewById(R.id.txtPort)).setText(String.valueOf(pc.getPort()));
        form.findViewById(R.id.btnApply).performClick();
        idle();
        assertEquals("Device created successfully", ShadowToast.getTextOfLatestToast());
        RemoteDeviceDto stored = RemoteDeviceManagerImpl.getInstance().getRemoteDevice("Office PC");
        assertEquals("wifi 127.0.0.1:" + pc.getPort(), stored.getConnectionType() + " " + stored.getIpAddress()
                + ":" + stored.getUdpPort());
        ListView list = devices.findViewById(android.R.id.list);
        assertEquals(1, list.getCount());

        // Connect finishes asynchronously, so the test waits for its toast before checking Global,
        // the preference flag and the subtitle.
        chooseFromContextMenu(list, 0, "Connect");
        waitFor(() -> ShadowToast.showedToast("Connected to Office PC"));
        assertEquals("Office PC", Global.currentRemoteDevice.getTitle());
        assertTrue(Global.currentRemoteDevice.isConnected);
        assertTrue(AIOPreferencesManager.getBoolean(devices, "ConnectedAtleastOnce"));
        assertEquals("Office PC", devices.getSupportActionBar().getSubtitle());
        // Home starts the dashboard again; the new instance shows the connected title as its
        // subtitle and has no not-connected snackbar.
        shadowOf(devices).clickMenuItem(android.R.id.home);
        MainDashboardActivity back = Robolectric.buildActivity(MainDashboardActivity.class,
                shadowOf(devices).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("Office PC", back.getSupportActionBar().getSubtitle());
        assertNull(back.findViewById(com.google.android.material.R.id.snackbar_action));

        // A command sent from another screen reaches the PC decoded.
        PowePointActivity powerPoint = Robolectric.buildActivity(PowePointActivity.class).setup().get();
        // The start button sends f5 as a press and then a release, both decoded by the fake PC.
        powerPoint.findViewById(R.id.btnStart).performClick();
        assertEquals("KeyboardStringBean letter=f5 state=1", pc.next());
        assertEquals("KeyboardStringBean letter=f5 state=2", pc.next());

        // Disconnect keeps the device as current but marks it not connected.
        chooseFromContextMenu(list, 0, "Disconnect");
        assertFalse(Global.currentRemoteDevice.isConnected);
        assertEquals("Not Connected", devices.getSupportActionBar().getSubtitle());
    }

    @Test
    public void deviceIsEditedAndDeleted() throws Exception {
        // Saved straight through the manager, so the screen lists one row when it opens; 19876 is
        // the UDP port the edit form shows.
        RemoteDeviceManagerImpl.getInstance().addRemoteDevice(
                new RemoteDeviceDto("Office PC", "wifi", "127.0.0.1", "", "", 19876, 19876, "computer"));
        RemoteDevicesActivity devices = Robolectric.buildActivity(RemoteDevicesActivity.class).setup().get();
        ListView list = devices.findViewById(android.R.id.list);

        chooseFromContextMenu(list, 0, "Edit");
        View form = dialogView(devices);
        // The edit form hides the title block and prefills the saved port.
        assertEquals(View.GONE, form.findViewById(R.id.layTitle).getVisibility());
        EditText port = form.findViewById(R.id.txtPort);
        assertEquals("19876", port.getText().toString());
        port.setText("19877");
        form.findViewById(R.id.btnApply).performClick();
        idle();
        assertEquals("Device updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(19877, RemoteDeviceManagerImpl.getInstance().getRemoteDevice("Office PC").getUdpPort());
        // The row's second line is rebuilt from the updated device.
        assertEquals("wifi 127.0.0.1:19877", ((TextView) list.getChildAt(0).findViewById(android.R.id.text2)).getText());

        // Delete removes the row and the stored device.
        chooseFromContextMenu(list, 0, "Delete");
        assertEquals(0, list.getCount());
        assertNull(RemoteDeviceManagerImpl.getInstance().getRemoteDevice("Office PC"));
    }

    @Test
    public void bluetoothDeviceConnectsOverTheSocketAndAFailedConnectIsReported() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        // An empty IP and port zero describe a Bluetooth-only device with this address.
        RemoteDeviceManagerImpl.getInstance().addRemoteDevice(
                new RemoteDeviceDto("Laptop", "bluetooth", "", "00:11:22:AA:BB:CC", "", 0, 0, "computer"));
        RemoteDevicesActivity devices = Robolectric.buildActivity(RemoteDevicesActivity.class).setup().get();
        ListView list = devices.findViewById(android.R.id.list);
        // The test asks the adapter for an RFCOMM socket to the same address and service UUID, and
        // later reads the bytes written to it from its output sink.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:CC")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

        chooseFromContextMenu(list, 0, "Connect");
        // Both the toast and the strategy's output stream must be present before sending, so the
        // command has somewhere to go.
        waitFor(() -> ShadowToast.showedToast("Connected to Laptop")
                && BluetoothPhoneNetworkStrategy.getInstanse().getDefaultOutput() != null);
        assertTrue(Global.currentRemoteDevice.isConnected);
        Robolectric.buildActivity(PowePointActivity.class).setup().get().findViewById(R.id.btnBlack).performClick();
        // The write may land after the click returns, so the test polls until at least one byte is
        // readable and then decodes a single bean with BeanCodec.
        InputStream pcSide = shadowOf(socket).getOutputStreamSink();
        waitFor(() -> available(pcSide) > 0);
        assertEquals("KeyboardStringBean letter=b state=1", BeanCodec.read(pcSide).toString());

        // The socket is closed on disconnect, so connecting again fails, and the user is told.
        chooseFromContextMenu(list, 0, "Disconnect");
        // Connecting again fails. After the failure toast, the looper is drained so the subtitle
        // update runs before it is checked.
        chooseFromContextMenu(list, 0, "Connect");
        waitFor(() -> ShadowToast.showedToast("Can't connect to remote bluetooth device"));
        idle();
        assertFalse(Global.currentRemoteDevice.isConnected);
        assertEquals("Not Connected", devices.getSupportActionBar().getSubtitle());
    }

    /**
     * An IOException counts as nothing available, so waitFor keeps polling instead of throwing.
     */
    private static int available(InputStream in) {
        try {
            return in.available();
        } catch (IOException e) {
            return 0;
        }
    }

    private static View dialogView(RemoteDevicesActivity activity) {
        // The add and edit dialogs share this tag.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("remoteDeviceDialog")).getView();
    }

    private static void chooseFromContextMenu(ListView list, int position, String title) throws Exception {
        // Clicking a row opens its context menu as an AlertDialog list. Items are matched by their
        // text, and a missing title fails the test.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(items.getItemAtPosition(i).toString())) {
                shadowOf(items).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("No " + title + " in the context menu");
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to five seconds, idling the main looper each round so posted
        // results land. The final assert evaluates the condition again, so a timeout fails as an
        // assertion.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Runs every task queued on the main looper up to now.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
