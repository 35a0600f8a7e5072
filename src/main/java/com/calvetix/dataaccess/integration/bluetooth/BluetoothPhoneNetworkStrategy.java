/*
 * Opens Bluetooth RFCOMM connections on the Serial Port Profile UUID, either as a client through
 * connect or as a server through listenOnPort. The client path stores a MAC address with
 * setRemoteAddress, resolves it to a device and starts a client thread that connects and publishes
 * the shared default output. The server path opens a server socket and starts an accept thread
 * that hands each peer to a listener. Both thread handlers report status and messages through
 * getNetworkManager, so setNetworkManager must be called before either path starts. disConnect
 * tears down both paths together.
 */
package com.calvetix.dataaccess.integration.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.calvetix.common.Global;
import com.calvetix.dataaccess.integration.bluetooth.threadhandler.BluetoothClientThreadHandler;
import com.calvetix.dataaccess.integration.bluetooth.threadhandler.BluetoothServerThreadHandler;
import com.cytario.R;
import com.networkutilities.exceptions.AioIntegrationException;
import com.networkutilities.util.BluetoothNetworkStrategy;
import com.networkutilities.util.NetworkManager;

import java.io.IOException;
import java.net.InetAddress;
import java.util.UUID;

public class BluetoothPhoneNetworkStrategy extends BluetoothNetworkStrategy {

	public static final int BLUETOOTH_PACKET_BUFFER_SIZE = 8192;
	/**
	 * The constructor is private and this field is filled when the class loads, so every caller
	 * shares the instance returned by getInstanse.
	 */
	private static BluetoothPhoneNetworkStrategy singlton = new BluetoothPhoneNetworkStrategy();

	/**
	 * The MAC address that connect uses; connect ignores its remoteIp argument.
	 */
	private String remoteAddressString;
	/**
	 * Cached device, resolved again by connect whenever remoteAddressString no longer matches its
	 * address.
	 */
	private BluetoothDevice remoteDevice;

	private BluetoothClientThreadHandler bluetoothClientThreadHandler;

	private BluetoothServerThreadHandler bluetoothServerThreadHandler;

	private BluetoothServerSocket bluetoothServerSocket;
	/**
	 * Null on a device without Bluetooth, which is what isBluetoothSupported reports. It is
	 * fetched again before connecting and before listening.
	 */
	private BluetoothAdapter mBtAdapter;
	private NetworkManager networkManager;

	public static BluetoothPhoneNetworkStrategy getInstanse() {
		if (singlton == null) {
			singlton = new BluetoothPhoneNetworkStrategy();
		}
		return singlton;
	}

	private BluetoothPhoneNetworkStrategy() {
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public void cancelDiscovery() {
		mBtAdapter.cancelDiscovery();
	}

	@Override
	public void connect(String remoteIp) throws AioIntegrationException {
		// The device is resolved from the stored address, again whenever that address changes.
		if (remoteDevice == null || !remoteDevice.getAddress().equals(remoteAddressString)) {
			mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			try {
				// A malformed or null address throws here and is turned into the
				// invalidBluetoothAddress error.
				remoteDevice = mBtAdapter
						.getRemoteDevice(remoteAddressString);
			} catch (Exception e) {
				e.printStackTrace();
				throw new AioIntegrationException("invalidBluetoothAddress",
						Global.context
								.getString(R.string.device_invalidBluetoothAddress));
			}
		}

		try {
			// standard Serial Port Profile UUID
			BluetoothSocket socket = remoteDevice
					.createRfcommSocketToServiceRecord(UUID
							.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			// Runs only after the socket has been created, so a failure to create it leaves any
			// existing client or server running. Once past this point, starting a client also
			// stops listening, because disConnect closes the server thread and the server socket.
			disConnect();
			bluetoothClientThreadHandler = new BluetoothClientThreadHandler(
					socket, this);
			bluetoothClientThreadHandler.start();
		} catch (IOException e) {
			e.printStackTrace();
			// Uses the same error code as an invalid address, but with the connection-failed
			// message.
			throw new AioIntegrationException("invalidBluetoothAddress",
					Global.context
							.getString(R.string.device_bluetoothConnectionFailed));
		}
	}

	/**
	 * Clears each handler after stopping it, so a second call does nothing. Closing the server
	 * socket makes a blocked accept throw, which ends the server thread's loop.
	 */
	@Override
	public void disConnect() {
		if (bluetoothClientThreadHandler != null) {
			bluetoothClientThreadHandler.disconnect();
			bluetoothClientThreadHandler = null;
		}
		if (bluetoothServerThreadHandler != null) {
			bluetoothServerThreadHandler.disconnect();
			bluetoothServerThreadHandler = null;
		}
		if (bluetoothServerSocket != null) {
			try {
				bluetoothServerSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bluetoothServerSocket = null;
		}

	}

	public NetworkManager getNetworkManager() {
		return networkManager;
	}

	public boolean isBluetoothEnabled() {
		return mBtAdapter.isEnabled();
	}

	public String getLocalMcAddress() {
		return mBtAdapter.getAddress();
	}

	public boolean isBluetoothSupported() {
		return mBtAdapter != null;
	}

	/**
	 * Calling this again while a server socket exists does nothing, so only one accept thread
	 * runs. Throws when the server socket can't be made, e.g. with Bluetooth off.
	 */
	@Override
	public void listenOnPort() throws AioIntegrationException {
		try {
			if (bluetoothServerSocket == null) {
				mBtAdapter = BluetoothAdapter.getDefaultAdapter();
				// Registers under the same UUID that connect uses, so a peer running this class as
				// a client can reach this service.
				bluetoothServerSocket = mBtAdapter.listenUsingRfcommWithServiceRecord("CALVETIX", UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
				if (bluetoothServerThreadHandler == null) {
					bluetoothServerThreadHandler = new BluetoothServerThreadHandler(
							bluetoothServerSocket, this);
					bluetoothServerThreadHandler.start();
				}
			}
		} catch (IOException e) {
			Log.e("error", e.getMessage(), e);
			throw new AioIntegrationException("listenFailed", e.getMessage());
		}
	}

	@Override
	public void listenOnPort(int port) throws AioIntegrationException {
		// The port is ignored, because the RFCOMM service is found by its UUID.
		listenOnPort();
	}
	
	@Override
	public void setNetworkManager(NetworkManager networkManager) {
		this.networkManager = networkManager;
	}


	@Override
	public void setRemoteAddress(String remoteAddressString) {
		// Only stores the address; the device is resolved on the next connect.
		this.remoteAddressString = remoteAddressString;
	}


	@Override
	public void setRemoteAddress(InetAddress remoteAddress) {

	}


	@Override
	public void setRemotePort(int port) {

	}

	@Override
	public InetAddress getRemoteAddress() {
		return null;
	}

	@Override
	public void cancelOperations() {

	}

}
