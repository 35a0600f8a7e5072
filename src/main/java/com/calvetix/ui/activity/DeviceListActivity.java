package com.calvetix.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calvetix.ui.base.BaseActivity;
import com.cytario.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices; the picked one's address goes back to the caller in
 * {@link #EXTRA_DEVICE_ADDRESS} with RESULT_OK.
 */
public class DeviceListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private static final int REQUEST_BLUETOOTH_CONNECT = 1;

    private final List<String> addresses = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        setTitle(R.string.device_list_title);
        // Backing out returns no address.
        setResult(RESULT_CANCELED);

        ListView lstPairedDevices = (ListView) findViewById(R.id.lstPairedDevices);
        lstPairedDevices.setEmptyView(findViewById(R.id.txtNoPairedDevices));
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        lstPairedDevices.setAdapter(adapter);
        lstPairedDevices.setOnItemClickListener(this);

        // From Android 12 the paired devices are read only with the Bluetooth connect permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOTH_CONNECT);
        } else {
            showBondedDevices();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_BLUETOOTH_CONNECT) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showBondedDevices();
            } else {
                Toast.makeText(this, R.string.device_list_no_permission, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position)));
        finish();
    }

    private void showBondedDevices() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            addresses.add(device.getAddress());
            adapter.add(device.getName() + "\n" + device.getAddress());
        }
    }
}
