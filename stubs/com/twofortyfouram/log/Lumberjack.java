// Stand-in for com.twofortyfouram.log.Lumberjack (logging of the Locale/Tasker plug-in SDK).
// Reason: the served android-spackle (2.0.3) needs android-assertion 1.x, which is not served; the
// served 2.0.0 changed Assertions.assertNotNull's signature, so spackle's calls fail at run time.
package com.twofortyfouram.log;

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
