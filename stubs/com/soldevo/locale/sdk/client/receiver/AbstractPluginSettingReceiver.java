// Stand-in for com.soldevo.locale.sdk.client.receiver.AbstractPluginSettingReceiver (fire receiver
// base of the Locale/Tasker plug-in SDK).
// Reason: the Locale/Tasker plug-in SDK under this package name is not served by the registry here.
package com.soldevo.locale.sdk.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of a plug-in setting's "fire" receiver. On the host's FIRE_SETTING broadcast it takes the
 * saved plug-in bundle from the intent and, when {@link #isBundleValid(Bundle)} accepts it, calls
 * {@link #firePluginSetting(Context, Bundle)}: on the calling thread, or on a thread of its own
 * (with the broadcast kept open until it is done) when {@link #isAsync()} says so.
 */
public abstract class AbstractPluginSettingReceiver extends BroadcastReceiver {

    /** Action of the host's broadcast that fires a setting. */
    public static final String ACTION_FIRE_SETTING = "com.twofortyfouram.locale.intent.action.FIRE_SETTING"; //$NON-NLS-1$

    /** Extra holding the plug-in bundle. */
    public static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE"; //$NON-NLS-1$

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (!ACTION_FIRE_SETTING.equals(intent.getAction())) {
            return;
        }
        final Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
        if (!isBundleValid(bundle)) {
            return;
        }
        if (isAsync()) {
            final PendingResult pendingResult = goAsync();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        firePluginSetting(context, bundle);
                    } finally {
                        pendingResult.finish();
                    }
                }
            }).start();
        } else {
            firePluginSetting(context, bundle);
        }
    }

    /**
     * @return true if the bundle holds a valid setting of this plug-in. May be given null.
     */
    protected abstract boolean isBundleValid(Bundle bundle);

    /**
     * @return true to fire on a background thread, false to fire on the receiver's thread.
     */
    protected abstract boolean isAsync();

    /**
     * Carries out the setting saved in a bundle that passed {@link #isBundleValid(Bundle)}.
     */
    protected abstract void firePluginSetting(Context context, Bundle bundle);
}
