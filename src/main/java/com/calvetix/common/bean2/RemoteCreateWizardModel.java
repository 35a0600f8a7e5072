/*
 * Defines the page flow of a wizard for creating a remote, which the wizardpager library builds
 * when it asks for the root page list.
 */
package com.calvetix.common.bean2;

import android.content.Context;

import com.tech.freak.wizardpager.model.AbstractWizardModel;
import com.tech.freak.wizardpager.model.BranchPage;
import com.tech.freak.wizardpager.model.MultipleFixedChoicePage;
import com.tech.freak.wizardpager.model.PageList;
import com.tech.freak.wizardpager.model.SingleFixedChoicePage;

public class RemoteCreateWizardModel extends AbstractWizardModel {

    public RemoteCreateWizardModel(Context context) {
        super(context);
    }

    @Override
    protected PageList onNewRootPageList() {
        // The first page branches, with 'Empty' preselected and every page required. 'Empty' leads
        // to an orientation choice that defaults to Portrait and then a multi-choice of operating
        // systems. 'From template' leads only to picking MousePad or GamePad.
        return new PageList(
                new BranchPage(this, "Creation type")
                        .addBranch("Empty",
                                new SingleFixedChoicePage(this, "Orientation")
                                        .setChoices("Portrait", "Landscape")
                                        .setValue("Portrait")
                                        .setRequired(true),
                                new MultipleFixedChoicePage(this, "Operating systems")
                                        .setChoices("Windows", "Linux", "Mac")
                                        .setRequired(true)
                        )
                        .addBranch("From template",
                                new SingleFixedChoicePage(this, "Select template")
                                        .setChoices("MousePad","GamePad")
                                        .setRequired(true)
                        )
                        .setValue("Empty")
                        .setRequired(true)
        );
    }
}
