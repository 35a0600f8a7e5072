package com.calvetix.ui;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.calvetix.ui.remotedevices.activity.RemoteDevicesActivity;

/**
 * Opens the app's screens from anywhere they are needed.
 */
public class NavigationManager {

    /**
     * The list of saved PCs, where one is added, edited, deleted, connected or disconnected.
     */
    public static void navigateToRemoteDevicesScreen(AppCompatActivity activity) {
        activity.startActivity(new Intent(activity, RemoteDevicesActivity.class));
    }
}
