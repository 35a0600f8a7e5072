// Stand-in for com.twofortyfouram.spackle.AppBuildInfo (build info helper of the Locale/Tasker plug-in SDK).
// Reason: the served android-spackle (2.0.3) needs android-assertion 1.x, which is not served; the
// served 2.0.0 changed Assertions.assertNotNull's signature, so spackle's calls fail at run time.
// The library's resource ids in src/main/java/com/twofortyfouram/spackle/R.java are not used here.
package com.twofortyfouram.spackle;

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
