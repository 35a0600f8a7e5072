// Stand-in for com.tech.freak.wizardpager.model.PageList (WizardPager library, TechFreak fork).
// That library is not served by the registry here; written from the calls the app makes.
package com.tech.freak.wizardpager.model;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The pages of a wizard (or of one branch), in order.
 */
public class PageList extends ArrayList<Page> {

    private static final long serialVersionUID = 1L;

    public PageList(Page... pages) {
        Collections.addAll(this, pages);
    }

    Page findByKey(String key) {
        for (Page page : this) {
            Page found = page.findByKey(key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    void flattenCurrentPageSequence(ArrayList<Page> destination) {
        for (Page page : this) {
            page.flattenCurrentPageSequence(destination);
        }
    }
}
