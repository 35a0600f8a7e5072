/*
 * Mirrors the saved devices from RemoteDeviceManagerImpl into a list that refresh rebuilds, and
 * draws each row with its transport, address and a connected mark. Connection state is shared
 * through Global.currentRemoteDevice and its isConnected flag, which decide the mark, the context
 * menu items and the action bar subtitle. While resumed the fragment is the facade's UI listener,
 * so status reports refresh the list. A connection runs on a worker thread that posts its result
 * to onConnectFinished on the main thread.
 */
package com.calvetix.ui.remotedevices.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.calvetix.business.facade.impl.AioFacadeImple;
import com.calvetix.business.impl.RemoteDeviceManagerImpl;
import com.calvetix.common.Global;
import com.calvetix.common.GuiCallback;
import com.calvetix.common.bean2.RemoteDeviceDto;
import com.calvetix.common.util.AIOPreferencesManager;
import com.calvetix.common.util.HelperUtil;
import com.calvetix.ui.base.BaseListFragment;
import com.calvetix.ui.remotedevices.dialog.RemoteDeviceCreateQrcodeDialogFragment;
import com.cytario.R;
import com.networkutilities.bean.ConnectionStatus;
import com.networkutilities.exceptions.AioIntegrationException;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved PCs. Add from the options menu; tap or long-press a device to connect, disconnect,
 * edit or delete it. Connecting runs on a worker thread, which marks the device as the current,
 * connected one until the connection fails.
 */
public class RemoteDevicesFragment extends BaseListFragment implements
        RemoteDeviceCreateQrcodeDialogFragment.RemoteDeviceCreateDialogListener, GuiCallback {

    /**
     * onContextItemSelected and onOptionsItemSelected switch on these ids, so each must stay
     * distinct.
     */
    private static final int MENU_ADD = 1;
    private static final int MENU_CONNECT = 2;
    private static final int MENU_DISCONNECT = 3;
    private static final int MENU_EDIT = 4;
    private static final int MENU_DELETE = 5;
    private static final int REQUEST_BLUETOOTH_CONNECT = 1;

    /**
     * Backing list of the adapter; refresh clears and refills it in place, so the adapter keeps
     * the same list object and context menu positions index straight into it.
     */
    private final List<RemoteDeviceDto> devices = new ArrayList<RemoteDeviceDto>();
    private ArrayAdapter<RemoteDeviceDto> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // simple_list_item_2 has two text views: the base adapter fills text1 from the device's
        // toString, and getView below fills text2.
        adapter = new ArrayAdapter<RemoteDeviceDto>(getActivity(), android.R.layout.simple_list_item_2,
                android.R.id.text1, devices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                RemoteDeviceDto device = getItem(position);
                String where = "bluetooth".equals(device.getConnectionType()) ? device.getBluetoothAddress()
                        : device.getIpAddress() + ":" + device.getUdpPort();
                ((TextView) view.findViewById(android.R.id.text2)).setText(device.getConnectionType() + " " + where
                        + (isConnected(device) ? " - " + getString(R.string.remote_devices_connected_mark) : ""));
                return view;
            }
        };
        setListAdapter(adapter);
        setEmptyText(getString(R.string.remote_devices_empty));
        // A long-press opens onCreateContextMenu; onListItemClick makes a plain tap open the same
        // menu.
        registerForContextMenu(getListView());
    }

    @Override
    public void onResume() {
        super.onResume();
        // This fragment receives status reports only between onResume and onPause; the refresh
        // here catches up with changes made while it was paused.
        AioFacadeImple.getInstanse().setUiListener(this);
        refresh();
    }

    @Override
    public void onPause() {
        // Cleared before pausing so the facade stops calling back into a fragment that may be
        // detached.
        AioFacadeImple.getInstanse().setUiListener(null);
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, MENU_ADD, Menu.NONE, R.string.remote_devices_add)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ADD) {
            // Opened with no title, unlike edit, which passes the device's title; this fragment is
            // given to the dialog so onDialogFinished refreshes the list.
            RemoteDeviceCreateQrcodeDialogFragment.newInstance(null, this)
                    .show(getFragmentManager(), "remoteDeviceDialog");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // A tap opens the same context menu as a long-press, so connect, edit and delete have one
        // entry point.
        listView.showContextMenuForChild(view);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu position indexes devices, which matches the adapter as long as refresh has not
        // rebuilt the list since the menu opened.
        RemoteDeviceDto device = devices.get(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        menu.setHeaderTitle(device.getTitle());
        // Disconnect is offered only for the device isConnected matches; every other device gets
        // Connect, which first drops any current connection.
        if (isConnected(device)) {
            menu.add(Menu.NONE, MENU_DISCONNECT, Menu.NONE, R.string.remote_devices_disconnect);
        } else {
            menu.add(Menu.NONE, MENU_CONNECT, Menu.NONE, R.string.remote_devices_connect);
        }
        menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, R.string.remote_devices_edit);
        menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.remote_devices_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Looks the device up again by position, under the same rule as onCreateContextMenu.
        RemoteDeviceDto device = devices.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        switch (item.getItemId()) {
            case MENU_CONNECT:
                connect(device);
                return true;
            case MENU_DISCONNECT:
                // Disconnects whatever the facade holds; refresh then reads
                // Global.currentRemoteDevice for the mark and the subtitle.
                AioFacadeImple.getInstanse().disConnect();
                Toast.makeText(getActivity(), R.string.remote_devices_disconnected, Toast.LENGTH_SHORT).show();
                refresh();
                return true;
            case MENU_EDIT:
                RemoteDeviceCreateQrcodeDialogFragment.newInstance(device.getTitle(), this)
                        .show(getFragmentManager(), "remoteDeviceDialog");
                return true;
            case MENU_DELETE:
                delete(device);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /** A device was created or updated by the dialog. */
    @Override
    public void onDialogFinished(RemoteDeviceDto remoteDeviceDto) {
        refresh();
    }

    /** Status from the server manager, on the main thread: a lost or failed connection. */
    @Override
    public void updateGui(Object object) {
        // isAdded skips reports that arrive after the fragment left its activity, where
        // getActivity would be null.
        if (object instanceof ConnectionStatus && isAdded()) {
            ConnectionStatus status = (ConnectionStatus) object;
            // A report with code acceptBluetoothConnection refreshes the list without a toast;
            // every other status is also shown to the user.
            if (!"acceptBluetoothConnection".equals(status.getCode())) {
                Toast.makeText(getActivity(), status.getMessage(), Toast.LENGTH_SHORT).show();
            }
            refresh();
        }
    }

    /**
     * Returns at once; the outcome reaches onConnectFinished on the main thread.
     */
    private void connect(final RemoteDeviceDto device) {
        // From Android 12 a Bluetooth connection needs the connect permission; the user connects
        // again once it is granted.
        if ("bluetooth".equals(device.getConnectionType()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOTH_CONNECT);
            return;
        }
        Toast.makeText(getActivity(), getString(R.string.remote_devices_connecting, device.getTitle()),
                Toast.LENGTH_SHORT).show();
        // The application context outlives the fragment, so the result toast can still be shown if
        // the fragment is detached by the time the thread finishes.
        final Context appContext = getActivity().getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Name lookups and connecting are network work, so they run off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only AioIntegrationException is caught; it is passed to the main thread as
                // failure, and null means connect returned normally.
                AioIntegrationException failure = null;
                try {
                    AioFacadeImple facade = AioFacadeImple.getInstanse();
                    // Any device still flagged connected is disconnected first, so at most one
                    // connection stays active; this also covers connecting the same device again.
                    if (Global.currentRemoteDevice != null && Global.currentRemoteDevice.isConnected) {
                        facade.disConnect();
                    }
                    String address = "bluetooth".equals(device.getConnectionType()) ? device.getBluetoothAddress()
                            : device.getIpAddress();
                    facade.setConnectionType(device.getConnectionType());
                    facade.setRemoteAddress(address);
                    facade.setRemotePort(device.getUdpPort());
                    // Marked before connecting: a Bluetooth connection is made on its own thread,
                    // whose failure (MobileCallback) may come before onConnectFinished.
                    Global.currentRemoteDevice = device;
                    device.isConnected = true;
                    facade.connect(address);
                } catch (AioIntegrationException e) {
                    failure = e;
                }
                // Copied into a final local so the anonymous Runnable can capture it.
                final AioIntegrationException result = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onConnectFinished(appContext, device, result);
                    }
                });
            }
        }, "remote-device-connect").start();
    }

    /**
     * A failure clears the flag the worker set; success is confirmed only while isConnected is
     * still true, so a connection marked lost in the meantime gets no connected toast and no saved
     * preference.
     */
    private void onConnectFinished(Context appContext, RemoteDeviceDto device, AioIntegrationException failure) {
        if (failure != null) {
            device.isConnected = false;
            if (isAdded()) {
                // When attached the message goes through the activity; otherwise a long toast on
                // the application context, since getActivity would be null.
                HelperUtil.showExceptionMessage(failure.getMessage(), getActivity());
            } else {
                Toast.makeText(appContext, failure.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else if (device.isConnected) {
            AIOPreferencesManager.saveBoolean(appContext, "ConnectedAtleastOnce", true);
            Toast.makeText(appContext, appContext.getString(R.string.remote_devices_connected, device.getTitle()),
                    Toast.LENGTH_SHORT).show();
        }
        // refresh needs the activity for its action bar, so it is skipped when detached; onResume
        // refreshes on return.
        if (isAdded()) {
            refresh();
        }
    }

    /**
     * Disconnects first if this is the connected device, then removes it; the global current
     * device is cleared only when removal succeeds, so a failed delete leaves it in place.
     */
    private void delete(RemoteDeviceDto device) {
        if (isConnected(device)) {
            AioFacadeImple.getInstanse().disConnect();
        }
        if (RemoteDeviceManagerImpl.getInstance().removeRemoteDevice(device)) {
            // Devices are matched by title here and in isConnected, so the title serves as the
            // device's identity.
            if (Global.currentRemoteDevice != null && device.getTitle().equals(Global.currentRemoteDevice.getTitle())) {
                Global.currentRemoteDevice = null;
            }
            refresh();
        } else {
            HelperUtil.showExceptionMessage(getString(R.string.remote_devices_delete_failed), getActivity());
        }
    }

    /**
     * True only for the device whose title equals the current device's, and only while that device
     * is flagged connected; e.g. a current device titled Office with isConnected true marks the
     * Office row, no other.
     */
    private static boolean isConnected(RemoteDeviceDto device) {
        return Global.currentRemoteDevice != null && Global.currentRemoteDevice.isConnected
                && Global.currentRemoteDevice.getTitle().equals(device.getTitle());
    }

    /**
     * Rebuilds the list from the saved devices, a null result giving an empty list, then sets the
     * subtitle to the connected device's title or the not-connected text. It casts the activity to
     * AppCompatActivity, so it must run only while attached.
     */
    private void refresh() {
        devices.clear();
        List<RemoteDeviceDto> saved = RemoteDeviceManagerImpl.getInstance().getAllRemoteDevices();
        if (saved != null) {
            devices.addAll(saved);
        }
        // Guarded because the adapter is created only in onActivityCreated.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(Global.currentRemoteDevice != null && Global.currentRemoteDevice.isConnected
                    ? Global.currentRemoteDevice.getTitle() : getString(R.string.remote_devices_not_connected));
        }
    }
}
