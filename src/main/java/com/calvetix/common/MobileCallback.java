package com.calvetix.common;

import android.os.Handler;
import android.os.Looper;

import com.networkutilities.bean.ConnectionStatus;
import com.networkutilities.interfaces.GuiUpdater;

/**
 * Receives what the server manager reports (on its network threads) and passes it on the main
 * thread to the screen set by AioFacadeImple.setUiListener. A lost or failed Bluetooth connection
 * also marks the current device as not connected.
 */
public class MobileCallback implements GuiUpdater {

    private volatile GuiCallback uiListener;
    private Handler mainHandler;

    public void setUiListener(GuiCallback uiListener) {
        this.uiListener = uiListener;
    }

    @Override
    public void updateGui(final Object object) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (object instanceof ConnectionStatus && Global.currentRemoteDevice != null) {
                    String code = ((ConnectionStatus) object).getCode();
                    if ("bluetoothConnectionFailed".equals(code) || "bluetoothConnectionLost".equals(code)
                            || "tcpConnectionLost".equals(code)) {
                        Global.currentRemoteDevice.isConnected = false;
                    }
                }
                GuiCallback listener = uiListener;
                if (listener != null) {
                    listener.updateGui(object);
                }
            }
        });
    }

    private synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
