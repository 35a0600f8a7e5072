package com.calvetix.ui.customremote.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;

import com.calvetix.common.bean2.CustomRemote2;
import com.calvetix.ui.base.BaseActivity;
import com.calvetix.ui.customremote.controller.CustomRemoteController;
import com.calvetix.ui.customremote.fragment.CustomRemoteViewerFragement;
import com.cytario.R;

/**
 * Shows a saved custom remote (extra "customRemoteName") in CustomRemoteViewerFragement and
 * forwards hardware keys and soft keyboard text to the PC through the controller.
 */
public class CustomRemoteViewerActivity2 extends BaseActivity implements
        CustomRemoteViewerFragement.CustomRemoteViewerFragementListener,
        CustomRemoteController.RemoteLoadingCallBack {

    private CustomRemoteController controller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_remote_viewer);

        FragmentManager fm = getSupportFragmentManager();
        controller = CustomRemoteController.attach(fm);

        if (savedInstanceState == null) {
            CustomRemoteViewerFragement fragment = new CustomRemoteViewerFragement();
            Bundle arguments = new Bundle();
            // A missing extra puts a null name into the fragment's arguments.
            arguments.putString("customRemoteName", getIntent().getStringExtra("customRemoteName"));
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
        // If no viewer fragment is in the container when loading ends, the loaded remote is
        // dropped.
        CustomRemoteViewerFragement fragment = (CustomRemoteViewerFragement) getSupportFragmentManager()
                .findFragmentById(R.id.crFragmentContainer);
        if (fragment != null) {
            fragment.onRemoteLoaded(remote);
        }
    }

    /**
     * Every key but back and menu goes to the PC as a key press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the controller does not take the key, the default handling runs, so refused keys
        // keep their usual meaning.
        if (controller.sendKeyboardIntegerBean(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Text the soft keyboard cannot send as single keys arrives here as characters.
     */
    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        // The framework delivers a string of characters as ACTION_MULTIPLE with KEYCODE_UNKNOWN;
        // other multiple events get the default handling.
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN && event.getCharacters() != null) {
            controller.sendLetter(event.getCharacters(), (byte) 1);
            return true;
        }
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }
}
