/*
 * Shows one wizard page at a time from the model's current page sequence: the page title and its
 * choices in a single or multiple choice list, with earlier answers checked again. A tap stores
 * the answer in the page; Back and Next move currentPage, and Next on the last page opens the
 * designer. Button states follow the page's required and completed flags and are recomputed after
 * every answer. openDesigner reads the answers by page key and either builds a remote from a
 * template in Global.tempRemote, or passes orientation and operating systems as extras.
 */
package com.calvetix.ui.customremote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calvetix.common.Global;
import com.calvetix.common.bean2.RemoteCreateWizardModel;
import com.calvetix.common.util.HelperUtil;
import com.calvetix.ui.base.BaseActivity;
import com.calvetix.ui.customremote.controller.CustomRemoteController;
import com.cytario.R;
import com.tech.freak.wizardpager.model.MultipleFixedChoicePage;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.model.SingleFixedChoicePage;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks RemoteCreateWizardModel one page at a time, then opens the designer: an empty remote with
 * the chosen orientation and operating systems, or a remote made from the chosen template.
 */
public class RemoteCreateWizardActivity extends BaseActivity {

    /**
     * Built fresh in each onCreate, where currentPage also starts again at 0.
     */
    private RemoteCreateWizardModel wizardModel;
    /**
     * Index into the model's current page sequence; the sequence is fetched again on each use
     * because answers can change it.
     */
    private int currentPage;
    /**
     * Choices of the page on screen; list positions index into this list.
     */
    private List<String> choices;

    private TextView txtWizardTitle;
    private ListView lstWizardChoices;
    private Button btnWizardBack, btnWizardNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_create_wizard);

        txtWizardTitle = (TextView) findViewById(R.id.txtWizardTitle);
        lstWizardChoices = (ListView) findViewById(R.id.lstWizardChoices);
        btnWizardBack = (Button) findViewById(R.id.btnWizardBack);
        btnWizardNext = (Button) findViewById(R.id.btnWizardNext);

        wizardModel = new RemoteCreateWizardModel(this);

        lstWizardChoices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Page page = getCurrentPage();
                if (page instanceof SingleFixedChoicePage) {
                    ((SingleFixedChoicePage) page).setValue(choices.get(position));
                } else {
                    // The whole set is rebuilt from the checked positions on each tap: with
                    // choices [A, B, C] and positions 0 and 2 checked, the values become [A, C].
                    ArrayList<String> values = new ArrayList<String>();
                    SparseBooleanArray checked = lstWizardChoices.getCheckedItemPositions();
                    for (int index = 0; index < choices.size(); index++) {
                        if (checked.get(index)) {
                            values.add(choices.get(index));
                        }
                    }
                    ((MultipleFixedChoicePage) page).setValues(values);
                }
                // A branch choice changes the pages that follow, so the buttons are updated.
                updateButtons();
            }
        });

        btnWizardBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is enabled only when currentPage is above 0, so the index does not go below
                // 0.
                currentPage--;
                showPage();
            }
        });

        btnWizardNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last index is size - 1; with four pages, Next on page 3 finishes instead of
                // moving on.
                if (currentPage == wizardModel.getCurrentPageSequence().size() - 1) {
                    openDesigner();
                } else {
                    currentPage++;
                    showPage();
                }
            }
        });

        showPage();
    }

    private Page getCurrentPage() {
        return wizardModel.getCurrentPageSequence().get(currentPage);
    }

    private void showPage() {
        Page page = getCurrentPage();
        txtWizardTitle.setText(page.getTitle());
        if (page instanceof SingleFixedChoicePage) {
            SingleFixedChoicePage singlePage = (SingleFixedChoicePage) page;
            // Replaced before the adapter is set, so taps index into the choices now shown.
            choices = singlePage.getChoices();
            lstWizardChoices.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            lstWizardChoices.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_single_choice, choices));
            // An unanswered page has a value not among the choices, and then nothing is checked.
            if (choices.contains(singlePage.getValue())) {
                lstWizardChoices.setItemChecked(choices.indexOf(singlePage.getValue()), true);
            }
        } else {
            MultipleFixedChoicePage multiplePage = (MultipleFixedChoicePage) page;
            choices = multiplePage.getChoices();
            lstWizardChoices.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            lstWizardChoices.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_multiple_choice, choices));
            // Checks again the values chosen before, when the user comes back to this page.
            for (String value : multiplePage.getValues()) {
                lstWizardChoices.setItemChecked(choices.indexOf(value), true);
            }
        }
        updateButtons();
    }

    private void updateButtons() {
        Page page = getCurrentPage();
        // Recomputed here because a branch answer can change the sequence length.
        boolean lastPage = currentPage == wizardModel.getCurrentPageSequence().size() - 1;
        btnWizardBack.setEnabled(currentPage > 0);
        // On the last page Next is labelled finish, matching the openDesigner branch of its click
        // handler.
        btnWizardNext.setText(lastPage ? R.string.cr_wizard_finish : R.string.cr_wizard_next);
        // A required page lets the user go on only once it is answered.
        btnWizardNext.setEnabled(!page.isRequired() || page.isCompleted());
    }

    private void openDesigner() {
        Intent intent = HelperUtil.getActivityIntent(this, CustomRemoteDesignerActivity2.class);
        // Pages are found by key, and each is cast to the page type it is read as.
        String creationType = ((SingleFixedChoicePage) wizardModel.findByKey("Creation type")).getValue();
        if ("From template".equals(creationType)) {
            String template = ((SingleFixedChoicePage) wizardModel.findByKey("Select template")).getValue();
            // The template remote goes to the designer through the static Global.tempRemote rather
            // than as an extra; a new controller is made only for this conversion, and
            // creationType "existing" goes with it.
            Global.tempRemote = new CustomRemoteController().createRemoteFromTemplate(template);
            intent.putExtra("creationType", "existing");
        } else {
            // An empty creationType with orientation and device type extras asks for a blank
            // remote.
            intent.putExtra("creationType", "");
            intent.putExtra("orientation", ((SingleFixedChoicePage) wizardModel.findByKey("Orientation")).getValue());
            // The chosen systems are joined by commas: [A, B] becomes "A,B".
            intent.putExtra("deviceType", TextUtils.join(",",
                    ((MultipleFixedChoicePage) wizardModel.findByKey("Operating systems")).getValues()));
        }
        startActivity(intent);
        // The wizard leaves the back stack, so back from the designer does not return to it.
        finish();
    }
}
