package com.calvetix.testutil;

import com.calvetix.common.Global;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Field;

/**
 * The app's database for tests: Global keeps its helper in a static field that outlives a test, so
 * later tests would see an earlier test's rows (and its old application). reset() closes it, so the
 * next Global.getDataBaseHelper() opens an empty database for the running test's application.
 */
public final class LocalStore {

    private LocalStore() {
    }

    public static void reset() throws Exception {
        Field helper = Global.class.getDeclaredField("dataBaseHelper");
        helper.setAccessible(true);
        // Nothing to release if no test has opened the helper yet. Clearing the field makes the
        // next call open a new helper.
        if (helper.get(null) != null) {
            OpenHelperManager.releaseHelper();
            helper.set(null, null);
        }
    }
}
