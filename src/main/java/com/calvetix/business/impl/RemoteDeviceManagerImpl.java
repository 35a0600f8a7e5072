/*
 * Keeps one shared manager for remote-device records and turns each operation into a single call
 * on the device DAO of the global database helper. Write methods report an SQLException as false,
 * while read methods print it and return null.
 */
package com.calvetix.business.impl;

import com.calvetix.business.RemoteDeviceManager;
import com.calvetix.common.Global;
import com.calvetix.common.bean2.RemoteDeviceDto;

import java.sql.SQLException;
import java.util.List;

public class RemoteDeviceManagerImpl implements RemoteDeviceManager{

	/**
	 * Created on the first getInstance call and reused after that; the private constructor leaves
	 * getInstance as the only way to obtain it.
	 */
	private static RemoteDeviceManager remoteDeviceManager;
	public static RemoteDeviceManager getInstance(){
		if(remoteDeviceManager == null){
			remoteDeviceManager = new RemoteDeviceManagerImpl();
		}
		return remoteDeviceManager;
	}
	
	private RemoteDeviceManagerImpl(){
		
	}
	
	@Override
	public boolean addRemoteDevice(RemoteDeviceDto deviceDto) {
		try {
			Global.getDataBaseHelper().getRemoteDeviceDao().create(deviceDto);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public List<RemoteDeviceDto> getAllRemoteDevices(){
		List<RemoteDeviceDto> remoteDevices = null;
		try {
			remoteDevices = Global.getDataBaseHelper().getRemoteDeviceDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return remoteDevices;
	}
	
	@Override
	public RemoteDeviceDto getRemoteDevice(String title){
		RemoteDeviceDto remoteDevice = null;
		try {
			// The title is passed as the id, so an unknown title or a failed query both give null.
			remoteDevice = Global.getDataBaseHelper().getRemoteDeviceDao().queryForId(title);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return remoteDevice;
	}
	
	@Override
	public boolean removeRemoteDevice(RemoteDeviceDto deviceDto) {
		try {
			Global.getDataBaseHelper().getRemoteDeviceDao().delete(deviceDto);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean updateRemoteDevice(RemoteDeviceDto deviceDto) {
		try {
			Global.getDataBaseHelper().getRemoteDeviceDao().update(deviceDto);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public RemoteDeviceDto[] getAllRemoteDevicesArray() {
		// Returns null both when the query failed and when there are no devices, never an empty
		// array. Example: 2 stored devices give an array of length 2 in the order the query
		// returned them.
		List<RemoteDeviceDto> remotesList = getAllRemoteDevices();
		
		RemoteDeviceDto[] remotesArray = null;
		
		if(remotesList != null && remotesList.size() > 0){
    		remotesArray = new RemoteDeviceDto[remotesList.size() ];
    		
    		for(int i = 0; i < remotesList.size(); i++ ){
    			remotesArray[ i ] = remotesList.get(i);
    		}
    	}
		return remotesArray;
	}

}
