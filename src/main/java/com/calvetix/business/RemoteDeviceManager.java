/*
 * Contract for storing and looking up remote device records: list the whole set or get it as an
 * array, add, update or remove one, and fetch one by title; add, update and remove return a
 * boolean result.
 */
package com.calvetix.business;

import com.calvetix.common.bean2.RemoteDeviceDto;

import java.util.List;

public interface RemoteDeviceManager {

    List<RemoteDeviceDto> getAllRemoteDevices();

    boolean addRemoteDevice(RemoteDeviceDto remoteDevice);
	
	boolean removeRemoteDevice(RemoteDeviceDto remoteDevice);

    RemoteDeviceDto[] getAllRemoteDevicesArray();

    /**
     * Looks a device up by its title.
     */
    RemoteDeviceDto  getRemoteDevice(final String title);

    boolean updateRemoteDevice(RemoteDeviceDto remoteDevice);
}
