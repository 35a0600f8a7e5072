/*
 * Holds one remote device's connection settings as a row of the ORMLite table remote_device, keyed
 * by title. The no-argument constructor lets ORMLite build instances when reading rows, and the
 * full constructor sets every stored column at once; isConnected carries no column annotation, so
 * it is not stored.
 */
package com.calvetix.common.bean2;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "remote_device")
public class RemoteDeviceDto {

    /**
     * Title is the primary key and also what toString returns, so two devices with the same title
     * map to one row.
     */
    @DatabaseField(id = true, columnName = "title")
    private String title;

    @DatabaseField(columnName = "connection_type")
    private String connectionType;

    @DatabaseField(columnName = "ip_address")
    private String ipAddress;

    @DatabaseField(columnName = "bluetooth_address")
    private String bluetoothAddress;

    @DatabaseField(columnName = "password")
    private String password;

    /**
     * Ports are primitives, so an unset port reads as 0 rather than null.
     */
    @DatabaseField(columnName = "udp_port")
    private int udpPort;

    @DatabaseField(columnName = "tcp_port")
    private int tcpPort;

    /**
     * When no device type is given, the column default is 'computer'.
     */
    @DatabaseField(columnName = "device_type", defaultValue = "computer")
    private String deviceType;

    public RemoteDeviceDto() {
    }

    /**
     * Stores bluetoothAddress as given; only setBluetoothAddress upper-cases it, so addresses from
     * this constructor can differ in case from ones set later.
     */
    public RemoteDeviceDto(String title, String connectionType, String ipAddress,
            String bluetoothAddress,
            String password, int udpPort, int tcpPort, String deviceType) {
        this.title = title;
        this.connectionType = connectionType;
        this.ipAddress = ipAddress;
        this.bluetoothAddress = bluetoothAddress;
        this.password = password;
        this.udpPort = udpPort;
        this.tcpPort = tcpPort;
        this.deviceType = deviceType;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getPassword() {
        return password;
    }

    public int getTcpPort() {
        return tcpPort;
    }

    public String getTitle() {
        return title;
    }

    public int getUdpPort() {
        return udpPort;
    }

    /**
     * Upper-cases the address, so 'aa:bb' is stored as 'AA:BB'; a null argument throws
     * NullPointerException.
     */
    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress.toUpperCase();
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTcpPort(int tcpPort) {
        this.tcpPort = tcpPort;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUdpPort(int udpPort) {
        this.udpPort = udpPort;
    }

    /**
     * Flag indicating if the device is connected
     */
    public boolean isConnected;

    /**
     * Returns the title itself, which is null on an instance built with the empty constructor
     * until setTitle is called.
     */
    @Override
    public String toString() {
        return title;
    }
}
