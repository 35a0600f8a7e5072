package com.calvetix.dataaccess.integration.bluetooth.threadhandler;

import android.bluetooth.BluetoothSocket;

import com.calvetix.common.util.LogUtil;
import com.networkutilities.util.LogUtilPc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads from one accepted connection and passes each read to the network manager as a string, with
 * no framing, decoded as UTF-8 (a character split across reads stays whole).
 */
public class BluetoothPhoneListener extends Thread {
	private char[] bufferCharArray = new char[BLUETOOTH_PACKET_BUFFER_SIZE];
	private int tempReadCount;
	private String stringMessage;
	private volatile boolean active = true;
	private BluetoothSocket socket;
	private BluetoothServerThreadHandler bluetoothServerThreadHandler;
	private DataInputStream input;
	private InputStreamReader reader;

	public BluetoothPhoneListener(BluetoothSocket socket,
			BluetoothServerThreadHandler bluetoothServerThreadHandler) {
		this.socket = socket;
		this.bluetoothServerThreadHandler = bluetoothServerThreadHandler;
		try {
			input = new DataInputStream(socket.getInputStream());
			reader = new InputStreamReader(input, StandardCharsets.UTF_8);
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
				tempReadCount = reader.read(bufferCharArray);
				if (tempReadCount == -1) {
					LogUtilPc.logDebug("Remote device disconnected");
					// The socket is not closed here, only the streams, and disconnect also stops
					// the loop. After a disconnect, as below, the shared output is left alone.
					if (active) {
						disconnect();
					}
					continue;
				}
				try {
					stringMessage = new String(bufferCharArray, 0,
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
				// A read failing after disconnect (a new peer replaced this one) must not close
				// the shared output, which may already be the new peer's.
				if (active) {
					disconnect();
				}
			}
		}
	}

}
