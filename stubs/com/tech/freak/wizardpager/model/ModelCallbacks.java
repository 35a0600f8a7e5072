// Stand-in for com.tech.freak.wizardpager.model.ModelCallbacks (WizardPager library, TechFreak fork).
// That library is not served by the registry here; written from the calls the app makes.
package com.tech.freak.wizardpager.model;

/**
 * Told when a page's answer changes and when the page sequence changes (a branch page got
 * another value). AbstractWizardModel is one; a wizard activity can register itself with
 * AbstractWizardModel.registerListener to refresh its screens.
 */
public interface ModelCallbacks {

    void onPageDataChanged(Page page);

    void onPageTreeChanged();
}
