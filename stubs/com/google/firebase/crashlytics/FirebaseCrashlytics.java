// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics).
// Reason: the served versions (18.4.3, 19.3.0) need a Firebase project's values and a newer
// Firebase core than the app's Firebase Analytics; this plain stand-in logs what it is given.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Records non-fatal exceptions by writing them to the log; nothing is uploaded.
 */
public final class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        // Null is logged here; the SDK ignores it.
        Log.e(TAG, "Recorded exception: " + throwable);
    }
}
