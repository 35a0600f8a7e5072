// Stand-in for com.tech.freak.wizardpager.model.BranchPage (WizardPager library, TechFreak fork).
// That library is not served by the registry here; written from the calls the app makes.
package com.tech.freak.wizardpager.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A single-choice page whose choices are branches: each choice brings its own pages, and only the
 * pages of the chosen branch follow this page in the wizard. Choosing another branch changes the
 * page sequence.
 */
public class BranchPage extends SingleFixedChoicePage {

    private final Map<String, PageList> mBranches = new LinkedHashMap<String, PageList>();

    public BranchPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    /**
     * Adds a choice and the pages that follow when it is chosen.
     */
    public BranchPage addBranch(String choice, Page... childPages) {
        mChoices.add(choice);
        // Child keys stay plain titles; the library prefixes them with this page's key and a
        // colon.
        mBranches.put(choice, new PageList(childPages));
        return this;
    }

    @Override
    protected void flattenCurrentPageSequence(ArrayList<Page> destination) {
        super.flattenCurrentPageSequence(destination);
        PageList branch = mBranches.get(getValue());
        if (branch != null) {
            branch.flattenCurrentPageSequence(destination);
        }
    }

    @Override
    protected Page findByKey(String key) {
        if (getKey().equals(key)) {
            return this;
        }
        for (PageList branch : mBranches.values()) {
            Page found = branch.findByKey(key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
