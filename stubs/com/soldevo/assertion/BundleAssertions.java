// Stand-in for com.soldevo.assertion.BundleAssertions (Bundle checks of the Locale/Tasker plug-in SDK).
// Reason: the Locale/Tasker plug-in SDK under this package name is not served by the registry here.
package com.soldevo.assertion;

import android.os.Bundle;

/**
 * Checks of the values in a {@link Bundle} that throw {@link AssertionError} when they fail.
 */
public final class BundleAssertions {

    private BundleAssertions() {
    }

    /**
     * @throws AssertionError unless {@code key} maps to a String that is not null.
     */
    public static void assertHasString(Bundle bundle, String key) {
        assertHasString(bundle, key, false, true);
    }

    /**
     * @param isNullAllowed whether a null value passes.
     * @param isEmptyAllowed whether an empty String passes.
     * @throws AssertionError unless {@code key} is present and maps to a String that the two flags
     *         allow.
     */
    @SuppressWarnings("deprecation")
    public static void assertHasString(Bundle bundle, String key, boolean isNullAllowed,
            boolean isEmptyAllowed) {
        if (!bundle.containsKey(key)) {
            throw new AssertionError("Required extra " + key + " is missing"); //$NON-NLS-1$
        }
        Object value = bundle.get(key);
        if (null == value) {
            if (!isNullAllowed) {
                throw new AssertionError("Extra " + key + " is null"); //$NON-NLS-1$
            }
            return;
        }
        if (!(value instanceof String)) {
            throw new AssertionError("Extra " + key + " is not a String"); //$NON-NLS-1$
        }
        if (!isEmptyAllowed && ((String) value).length() == 0) {
            throw new AssertionError("Extra " + key + " is empty"); //$NON-NLS-1$
        }
    }

    /**
     * @throws AssertionError unless {@code key} maps to an int.
     */
    @SuppressWarnings("deprecation")
    public static void assertHasInt(Bundle bundle, String key) {
        if (!(bundle.get(key) instanceof Integer)) {
            throw new AssertionError("Extra " + key + " is missing or not an int"); //$NON-NLS-1$
        }
    }
}
