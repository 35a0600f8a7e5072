/*
 * Sends throwables to the Android log and, unless the direct cause is an interruption, to
 * Crashlytics; both debug methods do nothing.
 */
package com.calvetix.common.util;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class LogUtil {

    private static final String ANDROID_LOG_TAG = "aion";

    public static void d(Object log) {
        // Debug logging is disabled.
    }

    public static void e(Throwable t) {
        // Only the direct cause is checked, so an interruption nested deeper still goes to
        // Crashlytics.
        if (t.getCause() instanceof InterruptedException) {
            Log.w(ANDROID_LOG_TAG, Log.getStackTraceString(t));
        } else {
            FirebaseCrashlytics.getInstance().recordException(t);
            Log.e(ANDROID_LOG_TAG, Log.getStackTraceString(t));
        }
    }

    public static void logDebug(String tag, String msg) {
        // Debug logging is disabled.
    }
}
