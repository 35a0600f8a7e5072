/*
 * Exercises the add and edit device dialog of the devices screen under Robolectric and checks what
 * the device manager stores. Most tests open the dialog through the activity's menu, fill its
 * fields and press apply. Refusals are read back from the alert shown, and successes from the
 * stored device. The Bluetooth test returns the address through a real run of DeviceListActivity
 * and its result, and the IP search test answers the app's discovery probe from a local UDP
 * socket. The main looper is drained after each step, so posted dialog work and fragment commits
 * take effect before the checks.
 */
package com.calvetix.ui.remotedevices.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calvetix.business.impl.RemoteDeviceManagerImpl;
import com.calvetix.common.bean2.RemoteDeviceDto;
import com.calvetix.ui.activity.DeviceListActivity;
import com.calvetix.ui.remotedevices.activity.RemoteDevicesActivity;
import com.cytario.R;
import com.networkutilities.util.NetworkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * The add/edit device dialog as the devices screen opens it: its validation, the Bluetooth address
 * picked in DeviceListActivity and the IP search.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDeviceCreateQrcodeDialogFragmentTest {

    /**
     * Set by openAddDialog or the plain add test, then read to fetch started activities, deliver
     * results and look up strings.
     */
    private RemoteDevicesActivity activity;

    /** The database helper outlives a test, so each test starts with no saved device. */
    @Before
    public void forgetSavedDevices() {
        for (RemoteDeviceDto device : RemoteDeviceManagerImpl.getInstance().getAllRemoteDevices()) {
            RemoteDeviceManagerImpl.getInstance().removeRemoteDevice(device);
        }
    }

    @Test
    public void incompleteFormsAreRefusedWithTheirMessage() {
        View form = openAddDialog();
        // The checks run in a fixed order (title, then WiFi IP, then WiFi port), and each refusal
        // names only the first missing field.
        assertRefused(form, "Please fill in the title field");
        text(form, R.id.txtDisplayName, "Office PC");
        assertRefused(form, "Please fill in the device WiFi IP");
        text(form, R.id.txtIpAddress, "127.0.0.1");
        assertRefused(form, "Please fill in the device WiFi Port.");
        // Position 1 of the spinner is Bluetooth; once chosen, the missing WiFi port is no longer
        // reported and the missing Bluetooth address is reported instead.
        selectConnectionType(form, 1);
        assertRefused(form, "Please fill in the device Bluetooth address.");
        // After four refusals, nothing is saved under the entered title.
        assertNull(RemoteDeviceManagerImpl.getInstance().getRemoteDevice("Office PC"));
    }

    @Test
    public void bluetoothDeviceIsAddedWithTheAddressPickedInTheDeviceList() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission, an enabled adapter and one bonded device give the device list a single
        // paired entry at position 0.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:AA:BB:CC")));

        View form = openAddDialog();
        text(form, R.id.txtDisplayName, "Laptop");
        selectConnectionType(form, 1);
        // Bluetooth mode hides the WiFi fields.
        assertEquals(View.GONE, form.findViewById(R.id.layWifi).getVisibility());
        form.findViewById(R.id.btnBluetoothSearch).performClick();

        // The search button starts the picker for a result; the test builds that activity from the
        // same intent and plays the user's pick.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        DeviceListActivity deviceList = Robolectric.buildActivity(DeviceListActivity.class, picker.intent).setup().get();
        ListView paired = deviceList.findViewById(R.id.lstPairedDevices);
        shadowOf(paired).performItemClick(0);
        assertTrue(deviceList.isFinishing());
        // The picker's result code and intent are delivered back to the devices activity by hand,
        // and the dialog fills the address field from them.
        shadowOf(activity).receiveResult(picker.intent, shadowOf(deviceList).getResultCode(),
                shadowOf(deviceList).getResultIntent());
        idle();
        assertEquals("00:11:22:AA:BB:CC", ((EditText) form.findViewById(R.id.txtBluetoothAddress)).getText().toString());

        // Applying with a title, the Bluetooth type and an address saves the device.
        form.findViewById(R.id.btnApply).performClick();
        idle();
        RemoteDeviceDto stored = RemoteDeviceManagerImpl.getInstance().getRemoteDevice("Laptop");
        assertEquals("bluetooth", stored.getConnectionType());
        assertEquals("00:11:22:AA:BB:CC", stored.getBluetoothAddress());
    }

    /** A screen that takes the device the plain add dialog creates. */
    public static class DeviceTarget extends Fragment implements RemoteDeviceCreateDialogFragment.RemoteDeviceCreateDialogListener {
        @Override
        public void onDialogFinished(RemoteDeviceDto remoteDevice) {
        }
    }

    @Test
    public void plainAddDialogSavesABluetoothDeviceWithPortZero() {
        // Here the dialog is shown directly with a target fragment instead of through the menu, so
        // the target is added with commitNow first and is attached before the dialog refers to it.
        activity = Robolectric.buildActivity(RemoteDevicesActivity.class).setup().get();
        DeviceTarget target = new DeviceTarget();
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
        // The dialog is found again by its "plain" tag once the looper has run the show
        // transaction.
        RemoteDeviceCreateDialogFragment.newInstance(null, target).show(activity.getSupportFragmentManager(), "plain");
        idle();
        View form = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("plain")).getView();
        text(form, R.id.txtDisplayName, "Desk");
        selectConnectionType(form, 1);
        text(form, R.id.txtBluetoothAddress, "00:11:22:aa:bb:cc");
        form.findViewById(R.id.btnApply).performClick();
        idle();
        RemoteDeviceDto stored = RemoteDeviceManagerImpl.getInstance().getRemoteDevice("Desk");
        // The lower-case address typed is stored upper-case, and a Bluetooth device keeps UDP port
        // 0.
        assertEquals("00:11:22:AA:BB:CC", stored.getBluetoothAddress());
        assertEquals(0, stored.getUdpPort());
    }

    @Test
    public void ipSearchFillsTheAddressOfThePcThatAnswers() throws Exception {
        // The responder listens on loopback; the assertion below checks that the app's broadcast
        // address is loopback too, so the search probe can reach it.
        try (DatagramSocket responder = new DatagramSocket(9876, InetAddress.getByName("127.0.0.1"))) {
            // Answers only the first datagram, up to 256 bytes, sending the discover response back
            // to the probe's source address and port. The empty catch absorbs the exception raised
            // when the socket closes at the end of the try.
            Thread answering = new Thread(() -> {
                try {
                    DatagramPacket probe = new DatagramPacket(new byte[256], 256);
                    responder.receive(probe);
                    byte[] answer = NetworkManager.DISCOVER_RESPONSE.getBytes(StandardCharsets.UTF_8);
                    responder.send(new DatagramPacket(answer, answer.length, probe.getSocketAddress()));
                } catch (Exception ignored) {
                    // closed
                }
            });
            answering.start();
            assertEquals("127.0.0.1", NetworkManager.broadcastAddress);
            View form = openAddDialog();
            EditText ip = form.findViewById(R.id.txtIpAddress);
            // The result arrives asynchronously, so the field is polled for up to five seconds,
            // with a looper idle each round to let the result reach the view.
            form.findViewById(R.id.btnIpSearch).performClick();
            long deadline = System.currentTimeMillis() + 5000;
            while (ip.getText().length() == 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                idle();
            }
            assertEquals("127.0.0.1", ip.getText().toString());
            // The success toast confirms that the address came from the answer.
            assertEquals(activity.getString(R.string.device_wifi_ip_search_success), ShadowToast.getTextOfLatestToast());
        }
    }

    private View openAddDialog() {
        activity = Robolectric.buildActivity(RemoteDevicesActivity.class).setup().get();
        // Menu item id 1 opens the add dialog; idling commits its fragment transaction so
        // findFragmentByTag can see it.
        shadowOf(activity).clickMenuItem(1);
        idle();
        View form = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("remoteDeviceDialog")).getView();
        assertNotNull(form);
        return form;
    }

    private static void assertRefused(View form, String message) {
        form.findViewById(R.id.btnApply).performClick();
        idle();
        // The cast expects the latest dialog to be an AlertDialog; it is dismissed so the form is
        // in front again for the next step.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.dismiss();
    }

    private static void selectConnectionType(View form, int position) {
        ((Spinner) form.findViewById(R.id.spnrConnectionType)).setSelection(position);
        // Spinner selection callbacks are posted, so the looper is drained before the form is
        // read.
        idle();
    }

    private static void text(View form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    /**
     * Runs every task queued on the main looper up to now.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
