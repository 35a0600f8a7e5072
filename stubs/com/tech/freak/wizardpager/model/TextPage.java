// Stand-in for com.tech.freak.wizardpager.model.TextPage (WizardPager library, TechFreak fork).
// That library is not served by the registry here; written from the calls the app makes.
package com.tech.freak.wizardpager.model;

import android.text.TextUtils;

/**
 * A page answered with free text.
 */
public class TextPage extends Page {

    public TextPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public boolean isCompleted() {
        return !TextUtils.isEmpty(mData.getString(SIMPLE_DATA_KEY));
    }
}
