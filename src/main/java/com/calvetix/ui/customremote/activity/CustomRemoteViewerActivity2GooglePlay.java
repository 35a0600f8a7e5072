/*
 * Extends the remote panel viewer. Once created, it builds an ad request when the stored isPro
 * flag is not true, ConnectedAtleastOnce is set, and the app's ad wall counter is a multiple of
 * ten. The back key finishes the screen.
 */
package com.calvetix.ui.customremote.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.calvetix.AioApp;
import com.calvetix.common.util.AIOPreferencesManager;
import com.google.android.gms.ads.AdRequest;

/**
 * the activity used to show a RemotePanel
 */
public class CustomRemoteViewerActivity2GooglePlay extends CustomRemoteViewerActivity2 {

    private AioApp app;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AioApp) getApplication();
        if (AIOPreferencesManager.getBoolean(this,
                "isPro") != true
                && AIOPreferencesManager.getBoolean(this,
                        "ConnectedAtleastOnce")) {
            // The modulo picks counter values 0, 10, 20 and so on; a counter of 13 skips the
            // request.
            if (app.getAdWallCounter() % 10 == 0) {
                // Create ad request.
                new AdRequest.Builder().build();
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // After finish the method returns false, so the back event is not marked as consumed.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }
}
