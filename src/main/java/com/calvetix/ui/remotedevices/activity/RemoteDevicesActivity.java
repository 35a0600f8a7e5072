/*
 * Sets up the screen with an up arrow in the action bar, adds the device list fragment on a fresh
 * start, and sends the up arrow to the dashboard instead of using plain back navigation.
 */
package com.calvetix.ui.remotedevices.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.calvetix.ui.activity.MainDashboardActivity;
import com.calvetix.ui.base.BaseActivity;
import com.calvetix.ui.remotedevices.fragment.RemoteDevicesFragment;
import com.cytario.R;

/**
 * Hosts the remote devices list. The list is a fragment because the device dialog reports to its
 * target fragment.
 */
public class RemoteDevicesActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_devices);
        setTitle(R.string.remote_devices_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The fragment is added only on a fresh start, because after a recreation the fragment
        // manager restores it; adding it again would stack a second list in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.remoteDevicesContainer, new RemoteDevicesFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, MainDashboardActivity.class);
            // CLEAR_TOP closes any activities above a dashboard already in the task, so up returns
            // to that dashboard rather than piling a new one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
