/*
 * The free build's application: after the base setup it records the build type and market in
 * preferences and starts the Branch, Facebook event and Lumberjack log libraries. It also switches
 * off both the ad-wall and free-app handling hooks.
 */
package com.calvetix;

import android.app.Activity;
import android.content.Context;

import com.calvetix.common.util.AIOPreferencesManager;
import com.facebook.appevents.AppEventsLogger;
import com.twofortyfouram.log.Lumberjack;

import io.branch.referral.Branch;

public class AioApp  extends AioApplication {


    @Override
    public void onCreate() {
        super.onCreate();

        AIOPreferencesManager.saveString(this, "aioType", "free");
        AIOPreferencesManager.saveString(this, "aioMarket", "androidMarket");

        Branch.getAutoInstance(this);
        AppEventsLogger.activateApp(this);

        Lumberjack.init(getApplicationContext());
    }

    @Override
    public boolean showAddWall(Context activity) {
        return false;
    }

    @Override
    public String getAppName() {
        return "calveTixGooglePlay";
    }

    @Override
    public boolean handleFreeApp(Activity activity) {
        return false;
    }
}
