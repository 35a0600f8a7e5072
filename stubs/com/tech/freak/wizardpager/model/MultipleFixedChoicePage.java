// Stand-in for com.tech.freak.wizardpager.model.MultipleFixedChoicePage (WizardPager library, TechFreak fork).
// That library is not served by the registry here; written from the calls the app makes.
package com.tech.freak.wizardpager.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A page answered by picking any number of its choices; the answer is the list of chosen choices'
 * texts.
 */
public class MultipleFixedChoicePage extends Page {

    protected final List<String> mChoices = new ArrayList<String>();

    public MultipleFixedChoicePage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    public MultipleFixedChoicePage setChoices(String... choices) {
        mChoices.addAll(Arrays.asList(choices));
        return this;
    }

    public List<String> getChoices() {
        return mChoices;
    }

    /**
     * The chosen choices; an empty list when none.
     */
    public ArrayList<String> getValues() {
        ArrayList<String> values = mData.getStringArrayList(SIMPLE_DATA_KEY);
        return values == null ? new ArrayList<String>() : values;
    }

    public MultipleFixedChoicePage setValues(ArrayList<String> values) {
        mData.putStringArrayList(SIMPLE_DATA_KEY, values);
        return this;
    }

    @Override
    public boolean isCompleted() {
        return !getValues().isEmpty();
    }
}
