/*
 * Shows a dialog that creates a new remote device or edits one that already exists. It fills in
 * the device's address either by searching the network for its IP or by picking a Bluetooth device
 * in DeviceListActivity. The Android lifecycle sets the order of work: onCreate fetches the device
 * manager, onCreateView binds the view handles, and onActivityCreated then wires the listeners
 * and, in edit mode, fills the fields from the stored record. The apply button runs validatePcForm
 * and then either adds a new RemoteDeviceDto or updates the loaded one, choosing by whether
 * remoteDeviceDto is null.
 */
package com.calvetix.ui.remotedevices.dialog;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calvetix.business.RemoteDeviceManager;
import com.calvetix.business.impl.RemoteDeviceManagerImpl;
import com.calvetix.common.bean2.RemoteDeviceDto;
import com.calvetix.common.util.HelperUtil;
import com.calvetix.ui.activity.DeviceListActivity;
import com.calvetix.ui.base.BaseDialogFragment;
import com.cytario.R;
import com.networkutilities.util.NetworkManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class RemoteDeviceCreateDialogFragment extends BaseDialogFragment
		implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	// Intent request codes
	protected static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;

	// Variables
	private RemoteDeviceManager remoteDeviceManager;
	/**
	 * Stays null in create mode and holds the record loaded by title in edit mode; the apply
	 * handler uses this null check to choose between addRemoteDevice and updateRemoteDevice.
	 */
	private RemoteDeviceDto remoteDeviceDto;

	// UI handles
	private Button btnCancel;
	private Button btnApply;
	private Button btnBluetoothSearch;
	private Button btnIpSearch;
	private Spinner spnrConnectionType;
	private Spinner spnrDeviceType;
	private EditText txtDisplayName;
	private EditText txtIpAddress;
	private EditText txtPort;
	private EditText txtBluetoothAddress;
	private View layTitle;
	private LinearLayout layWifi;
	private LinearLayout layBluetooth;

	/**
	 * The title goes into the arguments only when it is non-empty, so a null or empty title opens
	 * the dialog in create mode. The target fragment must implement
	 * RemoteDeviceCreateDialogListener, because a successful create casts it to that type.
	 */
	public static RemoteDeviceCreateDialogFragment newInstance(String remoteDeviceTitle, Fragment fragment) {
		RemoteDeviceCreateDialogFragment frag = new RemoteDeviceCreateDialogFragment();
		frag.setTargetFragment(fragment, 0);
		if (!TextUtils.isEmpty(remoteDeviceTitle)) {
			Bundle args = new Bundle();
			args.putString("title", remoteDeviceTitle);
			frag.setArguments(args);
		}

		return frag;
	}

	/**
	 * Starts the Bluetooth device search, asking to enable Bluetooth first if needed.
	 */
	private void handleBluetoothSearch() {
		// A null adapter means the hardware has no Bluetooth, so the three branches are:
		// unsupported, disabled, or ready to scan.
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Device does not support Bluetooth
		if (bluetoothAdapter == null) {
			HelperUtil.showExceptionMessage(R.string.device_bluetooth_not_supported, getActivity());
		}

		// If BT is not on, request that it be enabled.
		else if (!bluetoothAdapter.isEnabled()) {
			HelperUtil.showExceptionMessage(R.string.device_bluetooth_disabled, getActivity(),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							// Request code 0 is not handled in onActivityResult, so the enable
							// result is dropped and the user has to press search again once
							// Bluetooth is on.
							startActivityForResult(intent, 0);
						}
					});
		}

		// Launch the DeviceListActivity to see devices and do scan
		else {
			Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
			// The chosen address comes back through onActivityResult under this request code.
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_INSECURE);
		}
	}

	/**
	 * Searches the network for the device IP in a background thread.
	 */
	private void handleIpSearch() {
		// This one toast is made on the UI thread and reused by the callback, which cancels it and
		// shows it again with the outcome text.
		final Toast toast = Toast.makeText(getActivity(), R.string.device_wifi_ip_search, Toast.LENGTH_SHORT);
		toast.show();

		new Thread(new Runnable() {
			public void run() {
				// The lookup runs on the worker thread so that no network work happens on the UI
				// thread; a null address is treated as a failed search.
				final InetAddress address = NetworkManager.discoverHost(9876, 5000);

				// The fragment may have been detached before discovery returns; getActivity is
				// then null and the result is dropped.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							toast.cancel();
							if (address == null) {
								toast.setText(R.string.device_wifi_ip_search_failed);
								toast.show();
							} else {
								txtIpAddress.setText(address.getHostAddress());
								toast.setText(R.string.device_wifi_ip_search_success);
								toast.show();
							}

						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Relies on the handles set in onCreateView and on the manager set in onCreate, both of
		// which run earlier in the lifecycle.
		super.onActivityCreated(savedInstanceState);

		spnrConnectionType.setOnItemSelectedListener(this);
		spnrDeviceType.setOnItemSelectedListener(this);
		btnIpSearch.setOnClickListener(this);
		btnBluetoothSearch.setOnClickListener(this);

		// create dialog
		if (getArguments() == null) {
			// No arguments means create mode, as decided in newInstance.
			getDialog().setTitle("Add Remote Device");
		}

		// edit dialog
		else {
			// The record is fetched by its title, and the update path never writes the display
			// name back, so the title row is hidden and cannot be edited.
			layTitle.setVisibility(View.GONE);
			remoteDeviceDto = RemoteDeviceManagerImpl.getInstance().getRemoteDevice(getArguments().getString("title"));
			getDialog().setTitle("Edit '" + remoteDeviceDto.getTitle() + "' device");

			txtDisplayName.setText(remoteDeviceDto.getTitle());
			txtIpAddress.setText(remoteDeviceDto.getIpAddress());
			// The UDP port is shown in the single port field; saving writes that field to both the
			// UDP and TCP ports.
			txtPort.setText(remoteDeviceDto.getUdpPort() + "");
			txtBluetoothAddress.setText(remoteDeviceDto.getBluetoothAddress());

			// set spinner to current selected connection type
			int connectionTypePosition = ((ArrayAdapter) spnrConnectionType.getAdapter()).getPosition(remoteDeviceDto.getConnectionType());
			// Spinner positions are found by matching the stored strings against the adapter
			// entries, so stored values must equal those entries exactly.
			spnrConnectionType.setSelection(connectionTypePosition);

			// set spinner to current selected device type
			int deviceTypePosition = ((ArrayAdapter) spnrDeviceType.getAdapter()).getPosition(remoteDeviceDto.getDeviceType());
			spnrDeviceType.setSelection(deviceTypePosition);
		}

		// save button
		btnApply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// validatePcForm shows its own error messages, so a failed check just leaves the
				// dialog open.
				if (validatePcForm()) {
					// Bluetooth leaves the hidden port field empty; it is saved as port 0.
					if (txtPort.getText().toString().trim().length() == 0) txtPort.setText("0");
					if (remoteDeviceDto == null) {
						// The same port text feeds both the UDP and TCP ports, and the Bluetooth
						// address is upper-cased before it is stored.
						RemoteDeviceDto dto = new RemoteDeviceDto(txtDisplayName.getText().toString().trim(),
								spnrConnectionType.getSelectedItem().toString(), txtIpAddress.getText().toString().trim(), txtBluetoothAddress.getText()
										.toString().trim().toUpperCase(), "", Integer.parseInt(txtPort.getText().toString().trim()), Integer.parseInt(txtPort
										.getText().toString().trim()), spnrDeviceType.getSelectedItem().toString());

						dto.setDeviceType(spnrDeviceType.getSelectedItem().toString());

						if (remoteDeviceManager.addRemoteDevice(dto)) {
							Toast.makeText(getActivity(), "Device created successfully", Toast.LENGTH_SHORT).show();
							// The listener is told only about created devices; the edit path below
							// dismisses without calling it.
							RemoteDeviceCreateDialogListener listener = (RemoteDeviceCreateDialogListener) getTargetFragment();
							listener.onDialogFinished(dto);
							dismiss();
						} else {
							HelperUtil.showExceptionMessage("Failed to save device. Please try again", getActivity());
						}
					} else {
						// The loaded record is changed in place, with its title kept, and then
						// passed to updateRemoteDevice.
						remoteDeviceDto.setConnectionType(spnrConnectionType.getSelectedItem().toString());
						remoteDeviceDto.setIpAddress(txtIpAddress.getText().toString().trim());
						remoteDeviceDto.setBluetoothAddress(txtBluetoothAddress.getText().toString().trim().toUpperCase());
						remoteDeviceDto.setUdpPort(Integer.parseInt(txtPort.getText().toString().trim()));
						remoteDeviceDto.setTcpPort(Integer.parseInt(txtPort.getText().toString().trim()));
						remoteDeviceDto.setDeviceType(spnrDeviceType.getSelectedItem().toString());

						if (remoteDeviceManager.updateRemoteDevice(remoteDeviceDto)) {
							Toast.makeText(getActivity(), "Device updated successfully", Toast.LENGTH_SHORT).show();
							dismiss();
						} else {
							HelperUtil.showExceptionMessage("Failed to update device. Please try again", getActivity());
						}
					}
				}

			}
		});

		// cancel button
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK, such as a cancelled device pick, change nothing.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case REQUEST_CONNECT_DEVICE_INSECURE:
				// get selected Bluetooth device address and show descriptory Toast
				Toast.makeText(getActivity(), R.string.device_serverBluetoothAddressAutomaticSet, Toast.LENGTH_SHORT).show();
				// On RESULT_OK, DeviceListActivity's returned intent is expected to carry the
				// address extra.
				txtBluetoothAddress.setText(data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// The views are matched by identity against the stored handles; apply and cancel have
		// their own anonymous listeners.
		if (view == btnIpSearch)
			handleIpSearch();
		else if (view == btnBluetoothSearch)
			handleBluetoothSearch();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before the apply handler runs, since both the add and update paths call it.
		remoteDeviceManager = RemoteDeviceManagerImpl.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the dialog attaches the returned view itself.
		View remotePcCreateDialogView = inflater.inflate(R.layout.dialog_remote_device_create, container, false);

		// get UI handles
		btnCancel = (Button) remotePcCreateDialogView.findViewById(R.id.btnCancel);
		btnApply = (Button) remotePcCreateDialogView.findViewById(R.id.btnApply);

		spnrConnectionType = (Spinner) remotePcCreateDialogView.findViewById(R.id.spnrConnectionType);
		spnrDeviceType = (Spinner) remotePcCreateDialogView.findViewById(R.id.spnrDeviceType);
		txtDisplayName = (EditText) remotePcCreateDialogView.findViewById(R.id.txtDisplayName);
		layTitle = remotePcCreateDialogView.findViewById(R.id.layTitle);
		txtIpAddress = (EditText) remotePcCreateDialogView.findViewById(R.id.txtIpAddress);
		txtPort = (EditText) remotePcCreateDialogView.findViewById(R.id.txtPort);
		txtBluetoothAddress = (EditText) remotePcCreateDialogView.findViewById(R.id.txtBluetoothAddress);
		layWifi = (LinearLayout) remotePcCreateDialogView.findViewById(R.id.layWifi);
		layBluetooth = (LinearLayout) remotePcCreateDialogView.findViewById(R.id.layBluetooth);

		btnIpSearch = (Button) remotePcCreateDialogView.findViewById(R.id.btnIpSearch);
		btnBluetoothSearch = (Button) remotePcCreateDialogView.findViewById(R.id.btnBluetoothSearch);

		return remotePcCreateDialogView;
	}

	/**
	 * Both spinners share this listener, and it always reads the connection-type position: 0 shows
	 * the WiFi fields, any other value shows the Bluetooth fields. A change in device type
	 * therefore leaves the layout as it is.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		if(spnrConnectionType.getSelectedItemPosition() == 0){
			layWifi.setVisibility(View.VISIBLE);
			layBluetooth.setVisibility(View.GONE);
		}
		else{
			layWifi.setVisibility(View.GONE);
			layBluetooth.setVisibility(View.VISIBLE);
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Lets the target fragment receive the newly created device after the dialog saves it.
	 */
	public interface RemoteDeviceCreateDialogListener {
		public void onDialogFinished(RemoteDeviceDto remoteDevice);
	}

	/**
	 * Validates the form.
	 */
	private boolean validatePcForm() {
		// The checks for each connection type only ever clear this flag, so any single failed
		// check makes the result false. For example, a port of "abc" passes the empty check and
		// the IP check, then fails the parse and returns false.
		boolean result = true;

		if (TextUtils.isEmpty(txtDisplayName.getText().toString().trim())) {
			HelperUtil.showExceptionMessage("Please fill in the title field", getActivity());
			result = false;
		} 
		// validate wifi fields 
		else if(spnrConnectionType.getSelectedItemPosition() == 0) {
			if(TextUtils.isEmpty(txtIpAddress.getText().toString().trim())) {
				HelperUtil.showExceptionMessage("Please fill in the device WiFi IP", getActivity());
				result = false;
			}
			// check if port is not empty
			else if (TextUtils.isEmpty(txtPort.getText().toString().trim())) {
				HelperUtil.showExceptionMessage("Please fill in the device WiFi Port.", getActivity());
				result = false;
			// check if ip is valid
			} else {
				try {
					// A dotted IP passes; a host name needs a network lookup, which Android
					// refuses on the UI thread, so a name gets the invalid IP message.
					InetAddress.getByName(txtIpAddress.getText().toString().trim());
				} catch (UnknownHostException | NetworkOnMainThreadException e) {
					// Reached for an unresolvable address or for a host name, since lookups on the
					// UI thread throw NetworkOnMainThreadException.
					HelperUtil.showExceptionMessage("IP is invalid. Correct IP will look like 192.168.1.101 ", getActivity());
					result = false;
				}
			}
			
			// valid port
			try {
				// This runs whatever the IP checks above decided, and it only tests that the text
				// parses as an int.
				Integer.parseInt(txtPort.getText().toString().trim());
			} catch (Exception e) {
				HelperUtil.showExceptionMessage("WIFI port is invalid. Correct port will look like 19876 ", getActivity());
				result = false;
			}		
		}
		// validate bluetooth field 
		else {
			// For Bluetooth, only emptiness is checked here; the port field may stay empty and is
			// saved as 0.
			if(TextUtils.isEmpty(txtBluetoothAddress.getText().toString().trim())) {
				HelperUtil.showExceptionMessage("Please fill in the device Bluetooth address.", getActivity());
				result = false;
			}
		}

		// True only when every check that applies to the selected connection type has passed.
		return result;
	}
	

}
