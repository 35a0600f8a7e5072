/*
 * Defines a fixed three-page wizard for uploading a remote, every page required: a free-text name,
 * one or more categories from a set list, then a free-text description.
 */
package com.calvetix.common.bean2;

import android.content.Context;

import com.tech.freak.wizardpager.model.AbstractWizardModel;
import com.tech.freak.wizardpager.model.MultipleFixedChoicePage;
import com.tech.freak.wizardpager.model.PageList;
import com.tech.freak.wizardpager.model.TextPage;

public class RemoteUploadWizardModel extends AbstractWizardModel {

    public RemoteUploadWizardModel(Context context) {
        super(context);
    }

    @Override
    protected PageList onNewRootPageList() {
        // Pages appear in the order they are passed to PageList.
        return new PageList(
                new TextPage(this, "Remote Name")
                        .setRequired(true),
                new MultipleFixedChoicePage(this, "Category")
                        .setChoices("Games", "Graphic", "Internet", "Media", "Office", "Utilities", "Other")
                        .setRequired(true),
                new TextPage(this, "Remote Description")
                        .setRequired(true)
        );
    }
}
