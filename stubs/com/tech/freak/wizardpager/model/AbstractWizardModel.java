// Stand-in for com.tech.freak.wizardpager.model.AbstractWizardModel (WizardPager library, TechFreak fork).
// That library is not served by the registry here; written from the calls the app makes.
package com.tech.freak.wizardpager.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A wizard's pages and answers. A subclass builds the pages in onNewRootPageList (passing the
 * model as the pages' ModelCallbacks).
 *
 * Use from a wizard activity:
 * - getCurrentPageSequence(): the pages to walk now, in order (a BranchPage is followed by the
 *   pages of its chosen branch only); read it again after an answer changes.
 * - each Page: getTitle(), isRequired(), isCompleted(); by type:
 *   SingleFixedChoicePage / BranchPage getChoices(), getValue(), setValue(String);
 *   MultipleFixedChoicePage getChoices(), getValues(), setValues(ArrayList).
 * - findByKey(title): a page anywhere in the tree, chosen branch or not.
 */
public abstract class AbstractWizardModel implements ModelCallbacks {

    protected Context mContext;

    private final PageList mRootPageList;

    /**
     * Pages never notify this model; the library's passes onPageDataChanged and onPageTreeChanged
     * on to listeners.
     */
    public AbstractWizardModel(Context context) {
        mContext = context;
        mRootPageList = onNewRootPageList();
    }

    protected abstract PageList onNewRootPageList();

    public Page findByKey(String key) {
        return mRootPageList.findByKey(key);
    }

    /**
     * The pages to walk now, in order.
     */
    public List<Page> getCurrentPageSequence() {
        ArrayList<Page> sequence = new ArrayList<Page>();
        mRootPageList.flattenCurrentPageSequence(sequence);
        return sequence;
    }
}
