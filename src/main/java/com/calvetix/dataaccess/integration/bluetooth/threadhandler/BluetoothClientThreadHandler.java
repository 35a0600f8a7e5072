package com.calvetix.dataaccess.integration.bluetooth.threadhandler;

import android.bluetooth.BluetoothSocket;

import com.calvetix.common.util.LogUtil;
import com.calvetix.dataaccess.integration.bluetooth.BluetoothPhoneNetworkStrategy;
import com.networkutilities.bean.ConnectionStatus;
import com.networkutilities.bean.FileBean;
import com.networkutilities.util.LogUtilPc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Client-side thread that connects the socket, publishes its output stream and passes each
 * incoming read to the network manager as a string, decoded as UTF-8.
 */
public class BluetoothClientThreadHandler extends Thread {

	private static final int BUFFER_SIZE = 8192;
	private volatile boolean active = true;
	private char[] bufferCharArray = new char[BUFFER_SIZE];
	
	private int tempReadCount;
	private String stringMessage;
	private boolean isMultiPart;
	private FileBean fileBean = new FileBean();
	private DataInputStream input;
	// Decodes the input, keeping the bytes of a character split across reads for the next one.
	private InputStreamReader reader;
	private BluetoothSocket socket;
	private BluetoothPhoneNetworkStrategy bluetoothNetworkStrategy;

	public BluetoothClientThreadHandler(BluetoothSocket socket,
			BluetoothPhoneNetworkStrategy bluetoothNetworkStrategy) {
		this.socket = socket;
		this.bluetoothNetworkStrategy = bluetoothNetworkStrategy;
	}

	public void disconnect() {

		// Set first so the read loop stops after the socket close makes the blocking read fail.
		active = false;

		if (socket != null) {
			try {
				socket.close(); // close socket to exit from the thread
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					LogUtil.logDebug("btdebug", "howa da :)");
					e.printStackTrace();
				}
			}

			if (bluetoothNetworkStrategy.getDefaultOutput() != null) {
				try {
					bluetoothNetworkStrategy.getDefaultOutput().close();
					bluetoothNetworkStrategy.setDefaultOutput(null);
				} catch (Exception e) {
					LogUtil.logDebug("btdebug", "howa da :)");
					e.printStackTrace();
				}
			}
			

		}
	}

	public boolean isActive() {
		return active;
	}

	@Override
	public void run() {

		try {
			LogUtil.logDebug("btdebug", "try to connect!");
			socket.connect();
			LogUtil.logDebug("btdebug", "Connected!");
			bluetoothNetworkStrategy.setDefaultOutput(new DataOutputStream(
					socket.getOutputStream()));
			input = new DataInputStream(socket.getInputStream());
			reader = new InputStreamReader(input, StandardCharsets.UTF_8);
			// Reports success once the streams are open, so listeners told about the connection
			// can send at once.
			bluetoothNetworkStrategy.getNetworkManager()
					.notifyConnectionStatusChanged(
							new ConnectionStatus("client",
									"acceptBluetoothConnection",
									"acceptBluetoothConnection"));
			startListening();
		} catch (IOException e) {
			e.printStackTrace();
			// Closed by disconnect, e.g. for a new connect: not a failure, and the shared output
			// may already be the newer client's.
			if (!active) {
				return;
			}
			disconnect();
			bluetoothNetworkStrategy.getNetworkManager()
					.notifyConnectionStatusChanged(
							new ConnectionStatus("server",
									"bluetoothConnectionFailed",
									"Can't connect to remote bluetooth device"));

		}
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	private void startListening() {
		while (active) {
			try {
				tempReadCount = reader.read(bufferCharArray);
				// After end of stream the strategy's disConnect calls this thread's disconnect,
				// which clears active and ends the loop.
				if (tempReadCount == -1) {
					LogUtilPc.logDebug("Remote device disconnected");
					// Ended by disconnect, e.g. for a new connect: the strategy's disConnect would
					// tear down the newer client.
					if (!active) {
						break;
					}
					bluetoothNetworkStrategy.disConnect();
					bluetoothNetworkStrategy.getNetworkManager()
							.notifyConnectionStatusChanged(
									new ConnectionStatus("server",
											"bluetoothConnectionLost",
											"Remote Bluetooth Device Disconnected"));
					continue;
				}
				try {
					// One read becomes one message, so a message split across reads, or two
					// messages in one read, reach the handler as separate or merged strings (no
					// framing is defined); a character split across reads stays whole.
					stringMessage = new String(bufferCharArray, 0,
							tempReadCount);
					bluetoothNetworkStrategy.getNetworkManager()
							.handleRecievedObjectMessage(stringMessage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				LogUtilPc.logDebug("howa da :)");
				e.printStackTrace();
				// As at end of stream: a read failing after disconnect is no lost connection.
				if (!active) {
					break;
				}
				bluetoothNetworkStrategy.disConnect();
				bluetoothNetworkStrategy.getNetworkManager()
						.notifyConnectionStatusChanged(
								new ConnectionStatus("server",
										"bluetoothConnectionLost",
										"Remote Bluetooth Device Disconnected"));
			}
		}
	}

}
