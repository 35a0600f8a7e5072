/*
 * Base activity that starts a Flurry analytics session in onStart and ends it in onStop, so every
 * subclass screen is tracked while it is visible.
 */
package com.calvetix.ui.base;

import androidx.appcompat.app.AppCompatActivity;

import com.cytario.R;
import com.flurry.android.FlurryAgent;

public class BaseFragmentActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        // initialize the Flurry
        FlurryAgent.onStartSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // stop Flurry
        FlurryAgent.onEndSession(this);
    }
}
