// Stand-in for com.facebook.appevents.AppEventsLogger (Facebook SDK).
// Reason: the served versions that have the calls the app makes (4.x) need the pre-androidx
// support library (appcompat-v7, support-v4) beside the app's androidx; a plain stand-in.
package com.facebook.appevents;

import android.app.Application;

/**
 * App event logging. Activation is accepted; no event is sent.
 */
public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
