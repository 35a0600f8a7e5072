// Stand-in for com.manuelpeinado.refreshactionitem.ProgressIndicatorType (RefreshActionItem library).
// That library is not served by the registry here; written from the calls the app makes.
package com.manuelpeinado.refreshactionitem;

/**
 * How a RefreshActionItem shows its progress: INDETERMINATE is a spinner with no amount.
 */
public enum ProgressIndicatorType {
    INDETERMINATE
}
