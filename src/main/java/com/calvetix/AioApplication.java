/*
 * Base application that each build variant extends. onCreate stores the application context in
 * Global, then sets up Flurry, Firebase and Mixpanel analytics and the Parse client. Subclasses
 * supply the ad-wall, app-name and free-app hooks.
 */
package com.calvetix;

import android.app.Activity;
import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.calvetix.common.Global;
import com.calvetix.common.util.AnalyticsUtil;
import com.cytario.R;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.parse.Parse;

public abstract class AioApplication extends MultiDexApplication {

    /** Parse server address; the system property points runs and tests at a local server. */
    public static final String PARSE_SERVER_PROPERTY = "aio.parseServer";

    private int adWallCounter;

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored before any other setup, so Global.context is already set for the rest of onCreate
        // and afterwards.
        Global.context = getApplicationContext();

        new FlurryAgent.Builder()
                .withLogEnabled(true).build(this, getString(R.string.flurryId));
        AnalyticsUtil.getInstance().setmFirebaseAnalytics(FirebaseAnalytics.getInstance(this));
        AnalyticsUtil.getInstance().setMixpanel(MixpanelAPI.getInstance(this, getString(R.string.mixpanelToken)));

        // The Parse server comes from the system property when it is set, otherwise from the
        // hosted default.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId("YOUR_PARSE_APPLICATION_ID")
                .clientKey("YOUR_PARSE_CLIENT_KEY")
                .server(System.getProperty(PARSE_SERVER_PROPERTY, "https://parseapi.back4app.com/"))
                .build()
        );
    }

    public abstract boolean showAddWall(Context activity);

    public abstract String getAppName();

    public abstract boolean handleFreeApp(Activity activity);

    /** Counts the ad-wall checks of the screens that show one every tenth time. */
    public int getAdWallCounter() {
        // Post-increment: the first call returns 0, the second 1, and so on; the int wraps
        // negative after Integer.MAX_VALUE calls.
        return adWallCounter++;
    }
}
