// Stand-in for com.tech.freak.wizardpager.model.ModelCallbacks (WizardPager library, TechFreak fork).
// That library is not served by the registry here; written from the calls the app makes.
package com.tech.freak.wizardpager.model;

/**
 * The model a page belongs to, handed to each page's constructor; AbstractWizardModel is one. The
 * pages tell it nothing: the wizard activity reads the model's page sequence anew after each answer.
 */
public interface ModelCallbacks {
}
