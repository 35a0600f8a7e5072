package com.networkutilities.bean;

/**
 * A change of the connection state, reported to the GUI updater. The side tells who reports it
 * ("client" or "server"), the code what happened, the message a text for the user.
 */
public class ConnectionStatus {

    /**
     * side is only used by toString. Receivers compare code as a string, for example
     * "acceptBluetoothConnection".
     */
    private final String side;
    private final String code;
    private final String message;

    public ConnectionStatus(String side, String code, String message) {
        this.side = side;
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ConnectionStatus side=" + side + " code=" + code + " message=" + message;
    }
}
