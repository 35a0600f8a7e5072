// Stand-in for com.tech.freak.wizardpager.model.SingleFixedChoicePage (WizardPager library, TechFreak fork).
// That library is not served by the registry here; written from the calls the app makes.
package com.tech.freak.wizardpager.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A page answered by picking one of its choices; the answer is the chosen choice's text.
 */
public class SingleFixedChoicePage extends Page {

    protected final List<String> mChoices = new ArrayList<String>();

    public SingleFixedChoicePage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    public SingleFixedChoicePage setChoices(String... choices) {
        mChoices.addAll(Arrays.asList(choices));
        return this;
    }

    public List<String> getChoices() {
        return mChoices;
    }

    public String getValue() {
        return mData.getString(SIMPLE_DATA_KEY);
    }

    public SingleFixedChoicePage setValue(String value) {
        mData.putString(SIMPLE_DATA_KEY, value);
        return this;
    }

    @Override
    public boolean isCompleted() {
        return !TextUtils.isEmpty(getValue());
    }
}
