/*
 * Lists the dashboard entries from a string array and opens one screen per tapped position, most
 * by explicit intent, one by an action string and one through NavigationManager. Each time the
 * screen becomes visible it reports the connection status through UiUtil.
 */
package com.calvetix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calvetix.ui.NavigationManager;
import com.calvetix.ui.base.BaseActivity;
import com.calvetix.ui.customremote.activity.CustomRemotesNewActivity2;
import com.calvetix.ui.util.UiUtil;
import com.cytario.R;

/**
 * Launcher screen: opens the app's screens; the home/up buttons of the screens return here.
 */
public class MainDashboardActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.dashboard_entries)));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so it repeats when the user comes back here from another screen.
        UiUtil.handleConnectionStatus(this, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow R.array.dashboard_entries.
        switch (position) {
            case 0:
                // An implicit intent chosen by action name, not by class.
                startActivity(new Intent("com.egymasters.calvetix.mousepad"));
                break;
            case 1:
                startActivity(new Intent(this, MediaAppActivity.class));
                break;
            case 2:
                startActivity(new Intent(this, PowePointActivity.class));
                break;
            case 3:
            case 4:
                // Positions 3 and 4 open the same screen, and position - 3 picks its first page: 3
                // gives 0 (local remotes) and 4 gives 1 (market).
                startActivity(new Intent(this, CustomRemotesNewActivity2.class)
                        .putExtra(CustomRemotesNewActivity2.EXTRA_PAGE, position - 3));
                break;
            case 5:
                // The remote devices screen is opened by NavigationManager rather than by an
                // intent built here.
                NavigationManager.navigateToRemoteDevicesScreen(this);
                break;
            case 6:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            // Covers position 7 and any entry added after it.
            default:
                startActivity(new Intent("com.egymasters.calvetix.upgrade"));
                break;
        }
    }
}
