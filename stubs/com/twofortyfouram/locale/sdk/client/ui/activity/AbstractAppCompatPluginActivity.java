// Stand-in for com.twofortyfouram.locale.sdk.client.ui.activity.AbstractAppCompatPluginActivity (edit
// screen base of the Locale/Tasker plug-in SDK).
// Reason: the served client SDK (4.0.3) builds this class on the pre-androidx support library's
// AppCompatActivity, which can't stand beside the app's androidx. The intent names come from the
// served plug-in API (com.twofortyfouram.locale.api.Intent).
package com.twofortyfouram.locale.sdk.client.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import static com.twofortyfouram.locale.api.Intent.ACTION_EDIT_SETTING;
import static com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE;
import static com.twofortyfouram.locale.api.Intent.EXTRA_STRING_BLURB;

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
                        getIntent().getStringExtra(EXTRA_STRING_BLURB));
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
                // The blurb goes back as given here; the SDK's activity first cuts an over-long
                // blurb to the host's maximum length.
                resultIntent.putExtra(EXTRA_STRING_BLURB, getResultBlurb(resultBundle));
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
