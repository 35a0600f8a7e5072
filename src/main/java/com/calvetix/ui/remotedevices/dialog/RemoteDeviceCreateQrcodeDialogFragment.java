/*
 * Runs a dialog that creates a remote device record or edits an existing one, choosing WiFi or
 * Bluetooth and a device type from two spinners. onCreate fetches the manager singleton,
 * onCreateView binds the views, and onActivityCreated wires the listeners and, in edit mode, loads
 * the device and fills in the form. Apply runs validatePcForm and then either builds and adds a
 * new RemoteDeviceDto or changes the loaded one and updates it. On success it notifies the target
 * fragment and dismisses. The two search buttons fill the IP field from a background host
 * discovery and the Bluetooth field from the DeviceListActivity result.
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

public class RemoteDeviceCreateQrcodeDialogFragment extends BaseDialogFragment
		implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	/**
	 * The target fragment passed to newInstance must implement this, because Apply casts
	 * getTargetFragment() to it on success and the cast fails otherwise.
	 */
	public interface RemoteDeviceCreateDialogListener {
		void onDialogFinished(RemoteDeviceDto remoteDeviceDto);
	}

	/**
	 * onActivityResult matches this request code; the enable-Bluetooth request uses 0, which no
	 * case in its switch handles.
	 */
	protected static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;

	private Button btnCancel;
	private Button btnApply;
	private Spinner spnrConnectionType;
	private Spinner spnrDeviceType;
	private EditText txtDisplayName;
	private View layTitle;
	private EditText txtIpAddress;
	private EditText txtPort;
	private EditText txtBluetoothAddress;
	private LinearLayout layWifi;
	private LinearLayout layBluetooth;

	private Button btnIpSearch;
	private Button btnBluetoothSearch;

	/**
	 * Stays null in create mode and is loaded in onActivityCreated in edit mode, so Apply uses it
	 * to choose between add and update.
	 */
	private RemoteDeviceDto remoteDeviceDto;

	private RemoteDeviceManager remoteDeviceManager;

	/**
	 * A null or empty title sets no arguments, which onActivityCreated treats as create mode;
	 * otherwise the title is the key used to look up the device to edit.
	 */
	public static RemoteDeviceCreateQrcodeDialogFragment newInstance(String remoteDeviceDtoTitle, Fragment target) {
		RemoteDeviceCreateQrcodeDialogFragment frag = new RemoteDeviceCreateQrcodeDialogFragment();
		frag.setTargetFragment(target, 0);
		if (!TextUtils.isEmpty(remoteDeviceDtoTitle)) {
			Bundle args = new Bundle();
			args.putString("title", remoteDeviceDtoTitle);
			frag.setArguments(args);
		}
		return frag;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		spnrConnectionType.setOnItemSelectedListener(this);
		spnrDeviceType.setOnItemSelectedListener(this);
		btnIpSearch.setOnClickListener(this);
		btnBluetoothSearch.setOnClickListener(this);

		// In edit mode the title row is hidden and the update path never changes the title, so the
		// title cannot be edited here.
		if (getArguments() == null) {
			getDialog().setTitle("Add Remote Device");
		} else {
			layTitle.setVisibility(View.GONE);
			remoteDeviceDto = RemoteDeviceManagerImpl.getInstance().getRemoteDevice(getArguments().getString("title"));
			getDialog().setTitle("Edit '" + remoteDeviceDto.getTitle() + "' device");

			txtDisplayName.setText(remoteDeviceDto.getTitle());
			txtIpAddress.setText(remoteDeviceDto.getIpAddress());
			// Concatenating with "" turns the int port into text for the field.
			txtPort.setText("" + remoteDeviceDto.getUdpPort());
			txtBluetoothAddress.setText(remoteDeviceDto.getBluetoothAddress());

			// Each spinner is set by finding the stored string among the adapter's entries, so the
			// stored values must match the spinner entries exactly.
			int connectionTypePosition = ((ArrayAdapter<String>) spnrConnectionType.getAdapter())
					.getPosition(remoteDeviceDto.getConnectionType());
			spnrConnectionType.setSelection(connectionTypePosition);

			int deviceTypePosition = ((ArrayAdapter<String>) spnrDeviceType.getAdapter())
					.getPosition(remoteDeviceDto.getDeviceType());
			spnrDeviceType.setSelection(deviceTypePosition);
		}

		btnApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation runs first, so the WiFi path only reaches parseInt with a port that
				// already parsed.
				if (validatePcForm()) {
					// Bluetooth leaves the hidden port field empty; it is saved as port 0.
					if (txtPort.getText().toString().trim().length() == 0) txtPort.setText("0");
					if (remoteDeviceDto == null) {
						// The one port field is used as both the UDP and the TCP port, and the
						// Bluetooth address is upper-cased before it is stored.
						final RemoteDeviceDto newDevice = new RemoteDeviceDto(txtDisplayName.getText().toString().trim(),
								spnrConnectionType.getSelectedItem().toString(),
								txtIpAddress.getText().toString().trim(),
								txtBluetoothAddress.getText().toString().trim().toUpperCase(), "",
								Integer.parseInt(txtPort.getText().toString().trim()),
								Integer.parseInt(txtPort.getText().toString().trim()),
								spnrDeviceType.getSelectedItem().toString());

						// On failure the dialog stays open with the entered values so the user can
						// press Apply again.
						if (remoteDeviceManager.addRemoteDevice(newDevice)) {
							Toast.makeText(getActivity(), "Device created successfully", Toast.LENGTH_SHORT).show();
							((RemoteDeviceCreateDialogListener) getTargetFragment()).onDialogFinished(newDevice);
							dismiss();
						} else {
							HelperUtil.showExceptionMessage("Failed to save device. Please try again", getActivity());
						}
					} else {
						// Edit mode changes the loaded object in place before it is saved, so it
						// already holds the new values even if the update returns false.
						remoteDeviceDto.setConnectionType(spnrConnectionType.getSelectedItem().toString());
						remoteDeviceDto.setIpAddress(txtIpAddress.getText().toString().trim());
						remoteDeviceDto
								.setBluetoothAddress(txtBluetoothAddress.getText().toString().trim().toUpperCase());
						remoteDeviceDto.setUdpPort(Integer.parseInt(txtPort.getText().toString().trim()));
						remoteDeviceDto.setTcpPort(Integer.parseInt(txtPort.getText().toString().trim()));
						remoteDeviceDto.setDeviceType(spnrDeviceType.getSelectedItem().toString());

						if (remoteDeviceManager.updateRemoteDevice(remoteDeviceDto)) {
							Toast.makeText(getActivity(), "Device updated successfully", Toast.LENGTH_SHORT).show();
							((RemoteDeviceCreateDialogListener) getTargetFragment()).onDialogFinished(remoteDeviceDto);
							dismiss();
						} else {
							HelperUtil.showExceptionMessage("Failed to update device. Please try again", getActivity());
						}
					}

				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}

		});

	}

	/**
	 * React on the return from the DeviceListActivity
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, and so is the enable-Bluetooth request, because
		// its code 0 has no case.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE_INSECURE:
			// When DeviceListActivity returns with a device to connect
			Toast.makeText(getActivity(), R.string.device_serverBluetoothAddressAutomaticSet, Toast.LENGTH_SHORT).show();
			txtBluetoothAddress.setText(data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// One listener serves both search buttons and tells them apart by comparing the view
		// reference.
		if (view == btnIpSearch) {
			handleIpSearch();
		} else if (view == btnBluetoothSearch) {
			handleBluetoothSearch();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here because onCreate runs before onActivityCreated, whose Apply handler uses the
		// manager.
		remoteDeviceManager = RemoteDeviceManagerImpl.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Every view field is bound here; onActivityCreated runs later and uses these fields
		// directly.
		View view = inflater.inflate(R.layout.dialog_remote_device_create_qrcode, container, false);

		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnApply = (Button) view.findViewById(R.id.btnApply);
		spnrConnectionType = (Spinner) view.findViewById(R.id.spnrConnectionType);
		spnrDeviceType = (Spinner) view.findViewById(R.id.spnrDeviceType);
		txtDisplayName = (EditText) view.findViewById(R.id.txtDisplayName);

		layTitle = view.findViewById(R.id.layTitle);
		txtIpAddress = (EditText) view.findViewById(R.id.txtIpAddress);
		txtPort = (EditText) view.findViewById(R.id.txtPort);
		txtBluetoothAddress = (EditText) view.findViewById(R.id.txtBluetoothAddress);
		layWifi = (LinearLayout) view.findViewById(R.id.layWifi);
		layBluetooth = (LinearLayout) view.findViewById(R.id.layBluetooth);

		btnIpSearch = (Button) view.findViewById(R.id.btnIpSearch);
		btnBluetoothSearch = (Button) view.findViewById(R.id.btnBluetoothSearch);

		return view;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Both spinners share this listener, and it always reads the connection spinner, so a
		// change of device type only applies the same visibility again. Position 0 means WiFi and
		// any other position means Bluetooth, the same rule validatePcForm follows.
		if (spnrConnectionType.getSelectedItemPosition() == 0) {
			layWifi.setVisibility(View.VISIBLE);
			layBluetooth.setVisibility(View.GONE);
		} else {
			layWifi.setVisibility(View.GONE);
			layBluetooth.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	private void handleBluetoothSearch() {
		// A null default adapter means the phone has no Bluetooth hardware.
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			// Device does not support Bluetooth
			HelperUtil.showExceptionMessage(R.string.device_bluetooth_not_supported, getActivity());
		} else {
			if (!bluetoothAdapter.isEnabled()) {
				HelperUtil.showExceptionMessage(R.string.device_bluetooth_disabled, getActivity(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						// The result of this request is not acted on, so after Bluetooth is
						// enabled the user must press search again.
						startActivityForResult(enableIntent, 0);
					}
				});

			} else {
				// Launch the DeviceListActivity to see devices and do scan
				Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_INSECURE);
			}
		}
	}

	private void handleIpSearch() {
		final Toast toast = Toast.makeText(getActivity(), R.string.device_wifi_ip_search, Toast.LENGTH_SHORT);
		toast.show();

		// Discovery blocks, so it runs on a new thread, and the result is posted back to the UI
		// thread because views may only be changed there.
		new Thread(new Runnable() {
			public void run() {

				// A null address means nothing was found and leads to the failure toast below.
				final InetAddress address = NetworkManager.discoverHost(9876, 5000);

				// The fragment may be detached by the time discovery returns; in that case
				// getActivity() is null and the result is dropped without touching the views.
				if (getActivity() != null) {
					Activity activity = getActivity();

					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The same Toast object is cancelled and shown again with new
								// text, which replaces the "searching" message.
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

			}
		}).start();
	}

	private boolean validatePcForm() {
		if (TextUtils.isEmpty(txtDisplayName.getText().toString().trim())) {
			HelperUtil.showExceptionMessage("Please fill in the title field", getActivity());
			return false;
		}

		// For WiFi both IP and port are required. For Bluetooth only the address is required, and
		// the port is left empty and filled with 0 by Apply.
		if (spnrConnectionType.getSelectedItemPosition() == 0) {
			// WIFI

			if (TextUtils.isEmpty(txtIpAddress.getText().toString().trim())) {
				HelperUtil.showExceptionMessage("Please fill in the device WiFi IP", getActivity());
				return false;
			}
			if (TextUtils.isEmpty(txtPort.getText().toString().trim())) {
				HelperUtil.showExceptionMessage("Please fill in the device WiFi Port.", getActivity());
				return false;
			}
			try {
				// getByName accepts a literal address; a host name needs a network lookup, which
				// Android refuses on the UI thread, so a name gets the invalid IP message.
				InetAddress.getByName(txtIpAddress.getText().toString().trim());
			} catch (UnknownHostException | NetworkOnMainThreadException ex) {
				HelperUtil.showExceptionMessage("IP is invalid. Correct IP will look like 192.168.1.101 ", getActivity());
				return false;
			}
			try {
				Integer.parseInt(txtPort.getText().toString().trim());
			} catch (Exception e) {
				HelperUtil.showExceptionMessage("WIFI port is invalid. Correct port will look like 19876 ", getActivity());
				return false;
			}
		} else {
			// Bluetooth

			if (TextUtils.isEmpty(txtBluetoothAddress.getText().toString().trim())) {
				HelperUtil.showExceptionMessage("Please fill in the device Bluetooth address.", getActivity());
				return false;
			}
		}

		// Reached only when every check for the chosen connection type has passed.
		return true;
	}

}
