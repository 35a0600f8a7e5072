package com.calvetix.ui.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's AppCompat screens.
 */
public class BaseActivity extends AppCompatActivity {

    /** Hook for builds that show ads: lets a screen react to its ad view. */
    protected void hideAd() {
    }
}
