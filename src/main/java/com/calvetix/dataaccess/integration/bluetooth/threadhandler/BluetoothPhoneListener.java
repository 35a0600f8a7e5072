package com.calvetix.dataaccess.integration.bluetooth.threadhandler;

import android.bluetooth.BluetoothSocket;

import com.calvetix.common.util.LogUtil;
import com.networkutilities.util.LogUtilPc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reads from one accepted connection and passes each read to the network manager as a string, with
 * no framing.
 */
public class BluetoothPhoneListener extends Thread {
	private byte[] bufferByteArray = new byte[BLUETOOTH_PACKET_BUFFER_SIZE];
	private int tempReadCount;
	private String stringMessage;
	private boolean active = true;
	private BluetoothSocket socket;
	private BluetoothServerThreadHandler bluetoothServerThreadHandler;
	private DataInputStream input;

	public BluetoothPhoneListener(BluetoothSocket socket,
			BluetoothServerThreadHandler bluetoothServerThreadHandler) {
		this.socket = socket;
		this.bluetoothServerThreadHandler = bluetoothServerThreadHandler;
		try {
			input = new DataInputStream(socket.getInputStream());
			// Replaces the strategy's shared output, so the newest accepted connection becomes the
			// send target.
			bluetoothServerThreadHandler.getBluetoothNetworkStrategy().setDefaultOutput((new DataOutputStream(
					socket.getOutputStream())));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		startListening();
	}

	public void disconnect() {
		active = false;
		if (input != null) {
			try {
				input.close();
			} catch (Exception e) {
				LogUtil.logDebug("btdebug", "howa da :)");
				e.printStackTrace();
			}

		}
		// Cleared so a repeated disconnect does not close the stream again.
		input = null;
		if (bluetoothServerThreadHandler.getBluetoothNetworkStrategy()
				.getDefaultOutput() != null) {
			try {
				bluetoothServerThreadHandler.getBluetoothNetworkStrategy()
						.getDefaultOutput().close();
				bluetoothServerThreadHandler.getBluetoothNetworkStrategy()
						.setDefaultOutput(null);
			} catch (Exception e) {
				LogUtil.logDebug("btdebug", "howa da :)");
				e.printStackTrace();
			}
		}
	}

	private static final int BLUETOOTH_PACKET_BUFFER_SIZE = 8192;

	private void startListening() {
		while (active) {
			try {
				tempReadCount = input.read(bufferByteArray);
				if (tempReadCount == -1) {
					LogUtilPc.logDebug("Remote device disconnected");
					// The socket is not closed here, only the streams, and disconnect also stops
					// the loop.
					disconnect();
					continue;
				}
				try {
					stringMessage = new String(bufferByteArray, 0,
							tempReadCount);
					bluetoothServerThreadHandler.getBluetoothNetworkStrategy()
							.getNetworkManager()
							.handleRecievedObjectMessage(stringMessage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				LogUtilPc.logDebug("howa da :)");
				e.printStackTrace();
				disconnect();
			}
		}
	}

}
