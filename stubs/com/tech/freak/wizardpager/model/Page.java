// Stand-in for com.tech.freak.wizardpager.model.Page (WizardPager library, TechFreak fork).
// That library is not served by the registry here; written from the calls the app makes.
package com.tech.freak.wizardpager.model;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * One page of a wizard: a title (also its key), a required flag and its answer, kept in a Bundle
 * under SIMPLE_DATA_KEY. The subclasses give typed access to the answer and tell whether it is
 * given (isCompleted).
 */
public abstract class Page {

    /**
     * The Bundle key under which a page keeps its answer.
     */
    public static final String SIMPLE_DATA_KEY = "_";

    protected final Bundle mData = new Bundle();
    protected final String mTitle;
    protected boolean mRequired;

    protected Page(ModelCallbacks callbacks, String title) {
        // The callbacks are dropped here; the library's Page keeps them and reports its data
        // changes to them.
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The page's key: its title.
     */
    public String getKey() {
        return mTitle;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public Page setRequired(boolean required) {
        mRequired = required;
        return this;
    }

    /**
     * Whether the page has an answer; a wizard lets the user go on past a required page only
     * when it is completed.
     */
    public abstract boolean isCompleted();

    /**
     * Adds this page, and for a branch page the pages of its chosen branch, to the sequence.
     */
    protected void flattenCurrentPageSequence(ArrayList<Page> destination) {
        destination.add(this);
    }

    /**
     * The page with this key: this page or one under it; null when none.
     */
    protected Page findByKey(String key) {
        return getKey().equals(key) ? this : null;
    }
}
