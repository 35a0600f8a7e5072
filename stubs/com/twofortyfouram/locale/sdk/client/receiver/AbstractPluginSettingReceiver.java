// Stand-in for com.twofortyfouram.locale.sdk.client.receiver.AbstractPluginSettingReceiver (fire receiver
// base of the Locale/Tasker plug-in SDK).
// Reason: the served client SDK (4.0.3) holds it beside an edit screen base built on the pre-androidx
// support library, which can't stand beside the app's androidx. The intent names come from the
// served plug-in API (com.twofortyfouram.locale.api.Intent).
package com.twofortyfouram.locale.sdk.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import static com.twofortyfouram.locale.api.Intent.ACTION_FIRE_SETTING;
import static com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE;

/**
 * Base of a plug-in setting's "fire" receiver. On the host's FIRE_SETTING broadcast it takes the
 * saved plug-in bundle from the intent and, when {@link #isBundleValid(Bundle)} accepts it, calls
 * {@link #firePluginSetting(Context, Bundle)}: on the calling thread, or on a thread of its own
 * (with the broadcast kept open until it is done) when {@link #isAsync()} says so.
 */
public abstract class AbstractPluginSettingReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (!ACTION_FIRE_SETTING.equals(intent.getAction())) {
            return;
        }
        final Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
        // A missing bundle reaches isBundleValid as null here, while the SDK's receiver returns
        // before calling it.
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
