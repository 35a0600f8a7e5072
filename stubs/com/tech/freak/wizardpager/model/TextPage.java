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

    public String getValue() {
        return mData.getString(SIMPLE_DATA_KEY);
    }

    public TextPage setValue(String value) {
        mData.putString(SIMPLE_DATA_KEY, value);
        notifyDataChanged();
        return this;
    }

    @Override
    public boolean isCompleted() {
        return !TextUtils.isEmpty(getValue());
    }
}
