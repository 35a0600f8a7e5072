package com.networkutilities.util;

/**
 * Debug log of the connection library. Plain Java, so it runs on the phone and on the PC alike
 * (on the phone System.out goes to the log).
 */
public class LogUtilPc {

    /**
     * Every line starts with the same prefix, so the library's output can be picked out.
     */
    public static void logDebug(String message) {
        System.out.println("networkutilities: " + message);
    }
}
