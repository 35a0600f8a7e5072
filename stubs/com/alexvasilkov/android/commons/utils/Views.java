// Stand-in for com.alexvasilkov.android.commons.utils.Views (Android Commons library).
// That library is not served by the registry here; written from the calls the app makes.
package com.alexvasilkov.android.commons.utils;

import android.view.View;

/**
 * View lookup without a cast at the call site.
 */
public final class Views {

    private Views() {
    }

    /**
     * Finds the view with the given id under (or being) the given view, typed as the caller's
     * variable; null when there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View parent, int viewId) {
        return (T) parent.findViewById(viewId);
    }
}
