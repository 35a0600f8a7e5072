/*
 * Single entry point for the phone's remote connection: almost every call passes straight to the
 * shared Global.serverManager, while the facade picks which transport that manager uses. Building
 * the one instance hands the manager Global.mobileCallback as its GUI updater and selects the UDP
 * strategy for wifi; setConnectionType can later swap in Bluetooth. Global.serverManager and
 * Global.mobileCallback must therefore exist before this class is first loaded.
 */
package com.calvetix.business.facade.impl;

import com.calvetix.business.facade.AioFacade;
import com.calvetix.common.Global;
import com.calvetix.common.GuiCallback;
import com.calvetix.dataaccess.integration.bluetooth.BluetoothPhoneNetworkStrategy;
import com.networkutilities.bean.ConnectionStatus;
import com.networkutilities.bean.RemoteBean;
import com.networkutilities.exceptions.AioIntegrationException;
import com.networkutilities.interfaces.NetworkConnectionStrategy;
import com.networkutilities.util.TcpNetworkConnectionStrategy;
import com.networkutilities.util.UdpNetworkStrategy;

public class AioFacadeImple implements AioFacade {

    /**
     * Created eagerly when the class loads, so the constructor's reads of Global happen at that
     * moment rather than at the first getInstanse call.
     */
    private static AioFacadeImple singlton = new AioFacadeImple();

    private BluetoothPhoneNetworkStrategy bluetoothNetworkStrategy = BluetoothPhoneNetworkStrategy.getInstanse();
    private NetworkConnectionStrategy tcpNetworkStrategy = TcpNetworkConnectionStrategy.getInstanse();
    private UdpNetworkStrategy udpNetworkStrategy = UdpNetworkStrategy.getInstanse();

    public static AioFacadeImple getInstanse() {
        return singlton;
    }

    private AioFacadeImple() {
        Global.serverManager.setGuiUpdater(Global.mobileCallback);
        setConnectionType("wifi");
    }

    @Override
    public void cancelBluetoothDiscovery() {
        bluetoothNetworkStrategy.cancelDiscovery();
    }

    public void connect(final String macAddress) throws AioIntegrationException {
        Global.serverManager.connect(macAddress);
    }

    public void disConnect() {

        // Marks the current device as disconnected before the manager tears down the link; with no
        // current device, only the manager call runs.
        if (Global.currentRemoteDevice != null)
            Global.currentRemoteDevice.isConnected = false;

        Global.serverManager.disConnect();
    }

    public boolean isBluetoothEnabled() {
        return bluetoothNetworkStrategy.isBluetoothEnabled();
    }

    public boolean isBluetoothSupported() {
        return bluetoothNetworkStrategy.isBluetoothSupported();
    }

    public void listenOnPort(final int port) throws AioIntegrationException {

        Global.serverManager.listenOnPort(port);
    }

    public void notifyConnectionStatusChanged(final ConnectionStatus connectionStatus) {
        Global.serverManager.notifyConnectionStatusChanged(connectionStatus);
    }

    public void send(final RemoteBean remoteBean) throws AioIntegrationException {
        Global.serverManager.send(remoteBean);
    }

    public void setConnectionType(final String connectionType) {

        // Any value other than "wifi" or "bluetooth" leaves the current strategy in place. Each
        // branch gives the strategy a reference back to the manager before installing it.
        if ("wifi".equals(connectionType)) {
            udpNetworkStrategy.setNetworkManager(Global.serverManager);
            Global.serverManager.setNetworkConnectionStrategy(udpNetworkStrategy);
        } else if ("bluetooth".equals(connectionType)) {
            bluetoothNetworkStrategy.setNetworkManager(Global.serverManager);
            Global.serverManager.setNetworkConnectionStrategy(bluetoothNetworkStrategy);
        }
    }

    public void setRemoteAddress(final String remoteAddress) throws AioIntegrationException {
        Global.serverManager.setRemoteAddress(remoteAddress);
    }

    public void setRemotePort(final int remotePort) {

        Global.serverManager.setRemotePort(remotePort);
    }

    public void setUiListener(final GuiCallback uiListener) {
        // The listener is held by the shared callback, which the constructor already gave the
        // manager as its GUI updater.
        Global.mobileCallback.setUiListener(uiListener);
    }
}
