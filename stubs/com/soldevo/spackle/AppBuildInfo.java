// Stand-in for com.soldevo.spackle.AppBuildInfo (build info helper of the Locale/Tasker plug-in SDK).
// Reason: the Locale/Tasker plug-in SDK under this package name is not served by the registry here.
// The first commit's com/soldevo/spackle/R.java beside this class stays as it is and is not used.
package com.soldevo.spackle;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Build information of the app.
 */
public final class AppBuildInfo {

    private AppBuildInfo() {
    }

    /**
     * @return the versionCode of the app's manifest.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new AssertionError(e);
        }
    }
}
