package com.networkutilities.exceptions;

/**
 * Raised when a connection or a send cannot be made. The code names the fault, the message is
 * shown to the user.
 */
public class AioIntegrationException extends Exception {

    /**
     * code is meant for checks in code, such as "notConnected". The message is the text shown to
     * the user.
     */
    private final String code;

    public AioIntegrationException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
