/*
 * Adds the designer fragment on first creation, with the wizard's intent extras as its arguments.
 * The fragment reaches the controller through getController. When a remote is loaded, the
 * controller's callback onRemoteLoaded passes it to whatever fragment is in the container.
 */
package com.calvetix.ui.customremote.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.calvetix.common.bean2.CustomRemote2;
import com.calvetix.ui.base.BaseActivity;
import com.calvetix.ui.customremote.controller.CustomRemoteController;
import com.calvetix.ui.customremote.fragment.CustomRemoteDesignerFragement;
import com.cytario.R;

/**
 * Hosts CustomRemoteDesignerFragement. The extras customRemoteName, creationType, orientation
 * and deviceType become the fragment's arguments; the retained controller holds the remote being
 * designed.
 */
public class CustomRemoteDesignerActivity2 extends BaseActivity implements
        CustomRemoteDesignerFragement.CustomRemoteDesignerFragementListener,
        CustomRemoteController.RemoteLoadingCallBack {

    private static final String[] ARGUMENT_KEYS = {"customRemoteName", "creationType", "orientation", "deviceType"};

    private CustomRemoteController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_remote_designer);

        FragmentManager fm = getSupportFragmentManager();
        // Attached on every create, before the savedInstanceState check, so getController also
        // works after recreation.
        controller = CustomRemoteController.attach(fm);

        // On recreation the fragment manager restores the fragment with its arguments, so adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            CustomRemoteDesignerFragement fragment = new CustomRemoteDesignerFragement();
            Bundle arguments = new Bundle();
            for (String key : ARGUMENT_KEYS) {
                // Only extras that are present are copied, so the fragment's defaults apply to the
                // others.
                if (getIntent().hasExtra(key)) {
                    // An extra that is present but is not a String is copied as null.
                    arguments.putString(key, getIntent().getStringExtra(key));
                }
            }
            fragment.setArguments(arguments);
            fm.beginTransaction().add(R.id.crFragmentContainer, fragment).commit();
        }
    }

    @Override
    public CustomRemoteController getController() {
        return controller;
    }

    @Override
    public void onRemoteLoaded(CustomRemote2 remote) {
        // Looked up on each call rather than held in a field, because after recreation the
        // fragment is a restored instance; null when the add transaction has not run yet, and then
        // the call does nothing.
        CustomRemoteDesignerFragement fragment = (CustomRemoteDesignerFragement) getSupportFragmentManager()
                .findFragmentById(R.id.crFragmentContainer);
        if (fragment != null) {
            fragment.onRemoteLoaded(remote);
        }
    }
}
