/*
 * Preference screen whose entries are loaded from the aio_preference XML resource.
 */
package com.calvetix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;

import com.calvetix.common.util.AIOPreferencesManager;
import com.cytario.R;

public class SettingsActivity extends PreferenceActivity {

	protected static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onPreCreate runs after super.onCreate, so a subclass can override it to load a different
		// preference resource.
		onPreCreate();
	}

	protected void onPreCreate() {
		addPreferencesFromResource(R.xml.aio_preference);
	}

	// Saves the selected Bluetooth device address as the server address
	private void saveServerBluetoothAddress(Intent data) {
		AIOPreferencesManager.saveSettingString(this, "bluetoothServerIp", data
				.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
	}

}
