// Stand-in for com.soldevo.log.Lumberjack (logging of the Locale/Tasker plug-in SDK).
// Reason: the Locale/Tasker plug-in SDK under this package name is not served by the registry here.
package com.soldevo.log;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

/**
 * Logging helper. Messages are formatted with {@link String#format(Locale, String, Object...)}
 * and logged under the package name of the app given to {@link #init(Context)}.
 */
public final class Lumberjack {

    private static volatile String sTag = "Lumberjack"; //$NON-NLS-1$

    private Lumberjack() {
    }

    /**
     * Sets the log tag from the app's package name.
     */
    public static void init(Context context) {
        sTag = context.getPackageName();
    }

    /**
     * Logs an error.
     *
     * @param format format string of the message.
     * @param args arguments of the format string.
     */
    public static void e(String format, Object... args) {
        Log.e(sTag, String.format(Locale.US, format, args));
    }
}
