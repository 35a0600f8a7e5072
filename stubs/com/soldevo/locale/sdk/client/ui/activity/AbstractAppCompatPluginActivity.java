// Stand-in for com.soldevo.locale.sdk.client.ui.activity.AbstractAppCompatPluginActivity (edit
// screen base of the Locale/Tasker plug-in SDK).
// Reason: the Locale/Tasker plug-in SDK under this package name is not served by the registry here.
package com.soldevo.locale.sdk.client.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of a plug-in setting's edit screen, started by the host with EDIT_SETTING.
 * <p>
 * When first created (after the subclass' onCreate, so its views exist), a previous bundle in the
 * intent that passes {@link #isBundleValid(Bundle)} is handed to
 * {@link #onPostCreateWithPreviousResult(Bundle, String)} with the previous blurb.
 * <p>
 * {@link #finish()} returns the setting to the host unless {@link #mIsCancelled} is set: it takes
 * {@link #getResultBundle()} and, when that bundle is valid, sets RESULT_OK with the bundle and
 * {@link #getResultBlurb(Bundle)}. The back key cancels.
 */
public abstract class AbstractAppCompatPluginActivity extends AppCompatActivity {

    /** Action of the host's intent that edits a setting. */
    public static final String ACTION_EDIT_SETTING = "com.twofortyfouram.locale.intent.action.EDIT_SETTING"; //$NON-NLS-1$

    /** Extra holding the plug-in bundle. */
    public static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE"; //$NON-NLS-1$

    /** Extra holding the blurb: the short text the host shows for the setting. */
    public static final String EXTRA_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB"; //$NON-NLS-1$

    /**
     * Set to true to finish without returning a setting.
     */
    protected boolean mIsCancelled = false;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (null == savedInstanceState && ACTION_EDIT_SETTING.equals(getIntent().getAction())) {
            final Bundle previousBundle = getIntent().getBundleExtra(EXTRA_BUNDLE);
            if (null != previousBundle && isBundleValid(previousBundle)) {
                onPostCreateWithPreviousResult(previousBundle,
                        getIntent().getStringExtra(EXTRA_BLURB));
            }
        }
    }

    @Override
    public void onBackPressed() {
        mIsCancelled = true;
        super.onBackPressed();
    }

    @Override
    public void finish() {
        if (!mIsCancelled) {
            final Bundle resultBundle = getResultBundle();
            if (null != resultBundle && isBundleValid(resultBundle)) {
                final Intent resultIntent = new Intent();
                resultIntent.putExtra(EXTRA_BUNDLE, resultBundle);
                resultIntent.putExtra(EXTRA_BLURB, getResultBlurb(resultBundle));
                setResult(RESULT_OK, resultIntent);
            }
        }
        super.finish();
    }

    /**
     * Restores the screen from the setting being edited.
     *
     * @param previousBundle the previous plug-in bundle, already valid.
     * @param previousBlurb the previous blurb; may be null.
     */
    public abstract void onPostCreateWithPreviousResult(Bundle previousBundle, String previousBlurb);

    /**
     * @return true if the bundle holds a valid setting of this plug-in.
     */
    public abstract boolean isBundleValid(Bundle bundle);

    /**
     * @return the bundle of the edited setting, or null for none.
     */
    public abstract Bundle getResultBundle();

    /**
     * @return the blurb of a valid result bundle.
     */
    public abstract String getResultBlurb(Bundle bundle);
}
