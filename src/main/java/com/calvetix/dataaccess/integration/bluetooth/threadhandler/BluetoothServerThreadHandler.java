/*
 * Accepts Bluetooth peers on a server socket, in a loop on its own thread. Each accepted peer gets
 * a BluetoothPhoneListener that reads its messages and sets the strategy's shared output to the
 * peer's stream. A new peer replaces the previous one, so only the latest peer is served. The loop
 * ends when accept fails or disconnect is called.
 */
package com.calvetix.dataaccess.integration.bluetooth.threadhandler;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.calvetix.common.util.LogUtil;
import com.calvetix.dataaccess.integration.bluetooth.BluetoothPhoneNetworkStrategy;

import java.io.DataInputStream;
import java.io.IOException;

public class BluetoothServerThreadHandler extends Thread {
	private byte[] bufferByteArray = new byte[BLUETOOTH_PACKET_BUFFER_SIZE];
	private int tempReadCount;
	private String stringMessage;
	private volatile boolean active = true;
	private DataInputStream input;
	private BluetoothServerSocket serverSocket;
	private BluetoothSocket socket;
	private BluetoothPhoneListener listenerThread;
	private BluetoothPhoneNetworkStrategy bluetoothNetworkStrategy;

	public BluetoothServerThreadHandler(BluetoothServerSocket serverSocket,
			BluetoothPhoneNetworkStrategy bluetoothNetworkStrategy) {
		this.serverSocket = serverSocket;
		this.bluetoothNetworkStrategy = bluetoothNetworkStrategy;
	}

	public BluetoothPhoneNetworkStrategy getBluetoothNetworkStrategy() {
		return bluetoothNetworkStrategy;
	}


	@Override
	public void run() {

		while (active) {
			try {
				LogUtil.logDebug("btdebug", "wait for connection");
				socket = serverSocket.accept();
				LogUtil.logDebug("btdebug", "Connected!");
				// The old listener must be disconnected first. Its disconnect closes the shared
				// output and sets it to null, and the new listener's constructor then sets the
				// output for the new peer; in the reverse order the new peer's output would be
				// closed.
				if (listenerThread != null) {
					listenerThread.disconnect();
				}
				listenerThread = new BluetoothPhoneListener(socket, this);
				listenerThread.start();
			} catch (IOException e) {
				// A failed accept (server socket closed, Bluetooth off) fails again at once, so
				// the loop ends instead of spinning.
				e.printStackTrace();
				// A failed accept (server socket closed, Bluetooth off) fails again at once, so
				// the loop ends instead of spinning.
				active = false;
			}
		}
	}

	/**
	 * Does not close the server socket, so a thread blocked in accept keeps waiting until the
	 * strategy's disConnect closes it.
	 */
	public void disconnect() {
		active = false;
		if (listenerThread != null) {
			listenerThread.disconnect();
			listenerThread = null;
		}
		if (socket != null) {
			try {
				// Closes the latest peer's socket; the listener's disconnect closed only its
				// streams.
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}

	private static final int BLUETOOTH_PACKET_BUFFER_SIZE = 8192;
}
