// Stand-in for com.soldevo.assertion.Assertions (argument checks of the Locale/Tasker plug-in SDK).
// Reason: the Locale/Tasker plug-in SDK under this package name is not served by the registry here.
package com.soldevo.assertion;

/**
 * Argument checks that throw {@link AssertionError} when they fail.
 */
public final class Assertions {

    private Assertions() {
    }

    /**
     * @throws AssertionError if {@code object} is null.
     */
    public static void assertNotNull(Object object, String name) {
        if (null == object) {
            throw new AssertionError(name + " must not be null"); //$NON-NLS-1$
        }
    }

    /**
     * @throws AssertionError if {@code string} is null or empty.
     */
    public static void assertNotEmpty(String string, String name) {
        if (null == string || string.length() == 0) {
            throw new AssertionError(name + " must not be null or empty"); //$NON-NLS-1$
        }
    }
}
