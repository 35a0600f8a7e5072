/*
 * Implements the network connection strategy with operations that have no effect. Sending,
 * requesting files, connecting, listening, cancelling and the address and port setters all return
 * at once, and getRemoteAddress returns null. The only state kept is the network manager handed to
 * setNetworkManager. Callers reach the shared instance through getInstanse.
 */
package com.calvetix.dataaccess.integration;

import com.networkutilities.bean.FileBean;
import com.networkutilities.exceptions.AioIntegrationException;
import com.networkutilities.interfaces.NetworkConnectionStrategy;
import com.networkutilities.util.NetworkManager;

import java.net.InetAddress;
import java.util.List;

public class PreviewNetworkStrategy implements NetworkConnectionStrategy {

	private static PreviewNetworkStrategy singlton = new PreviewNetworkStrategy();
	private NetworkManager networkManager;


	/**
	 * The static field is filled when the class loads, so the null check only matters if that
	 * field is cleared. The default public constructor remains, so other instances can still be
	 * made.
	 */
	public static PreviewNetworkStrategy getInstanse() {
		if (singlton == null) {
			singlton = new PreviewNetworkStrategy();
		}
		return singlton;
	}

	public void requestFile(String fileToBeSent) {

	}


	public void sendFile(FileBean fileBean) {
	}

	public void sendFiles(List fileBeansList) {

	}

	public void send(Object msg) throws AioIntegrationException {
	}

	public void send(String message) throws AioIntegrationException {
	}

	public void send(byte mByte) throws AioIntegrationException {

	}

	@Override
	public void send(byte[] bytesPack) {

	}

	@Override
	public void listenOnPort() throws AioIntegrationException {
	}

	@Override
	public void connect(String remoteIp) throws AioIntegrationException {

	}

	@Override
	public void disConnect() {

	}


	@Override
	public void listenOnPort(int port) throws AioIntegrationException {
	
	}


	@Override
	public void setNetworkManager(NetworkManager networkManager) {
		this.networkManager = networkManager;

	}


	@Override
	public void setRemoteAddress(String remoteAddressString) {

	}


	@Override
	public void setRemoteAddress(InetAddress remoteAddress) {

	}


	@Override
	public void setRemotePort(int port) {

	}

	/**
	 * Returns null for every caller, since no remote address is ever stored.
	 */
	@Override
	public InetAddress getRemoteAddress() {
		return null;
	}

	@Override
	public void cancelOperations() {

	}

}
