/*
 * Shows a star and comment form for the target fragment's remote and stores it as a RemoteRating
 * object through Parse. onActivityCreated looks up the current user's existing rating for that
 * remote and fills in the form. The Rate button checks the input, then updates the rating it found
 * or creates a new one, and tells the target through RatingDialogListener once the save succeeds.
 * A progress layout stays in place until that lookup ends, or is hidden at once when no user is
 * signed in.
 */
package com.calvetix.ui.customremote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calvetix.common.util.HelperUtil;
import com.calvetix.ui.base.BaseDialogFragment;
import com.cytario.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

public class RatingDialogFragment extends BaseDialogFragment {
    /**
     * Star bar; 0 stars means unrated, and Rate refuses to save it.
     */
    private RatingBar rat;
    private EditText edtComment;
    /**
     * Stays null unless the lookup found an earlier rating. When it is non-null, Rate updates this
     * object instead of creating one.
     */
    private ParseObject rate;
    private View layProgress;
    private View layRate;


    /**
     * No arguments are stored, because the remote comes from the target fragment through
     * getParseRemote.
     */
    public static RatingDialogFragment newInstance(Fragment targetFragment) {
        RatingDialogFragment f = new RatingDialogFragment();
        f.setTargetFragment(targetFragment, 0);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("RemoteRating");
            // The query matches on both the target's remote and the current user, so only this
            // user's rating of this remote is loaded.
            query.whereEqualTo("remote", ((RatingDialogListener) getTargetFragment()).getParseRemote());
            query.whereEqualTo("author", currentUser);
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> ratings, ParseException e) {
                    // The form is shown even when the query fails. Rate then finds rate null and
                    // creates a new object.
                    layProgress.setVisibility(View.GONE);
                    layRate.setVisibility(View.VISIBLE);
                    if (e == null && ratings != null && ratings.size() > 0) {
                        // When several ratings match, only the first one returned fills the form
                        // and gets updated.
                        rate = ratings.get(0);
                        // getNumber returns a Number, and floatValue converts it for the
                        // RatingBar; a 3 stored as an integer shows as 3.0 stars.
                        rat.setRating(rate.getNumber("rating").floatValue());
                        edtComment.setText(rate.getString("comment"));
                    }
                }
            });
        } else {
            layProgress.setVisibility(View.GONE);
            layRate.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated with a null root because it becomes the AlertDialog's content
        // view through setView.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_rating, null);
        rat = (RatingBar) v.findViewById(R.id.rat);
        edtComment = (EditText) v.findViewById(R.id.edtComment);
        layProgress = v.findViewById(R.id.layProgress);
        layRate = v.findViewById(R.id.layRate);
        final DialogInterface.OnClickListener rateListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The checks run in order: stars first, then comment text, then update
                        // versus create. A 4-star rating with an empty comment stops at the second
                        // message.
                        if (rat.getRating() == 0) {
                            HelperUtil.showExceptionMessage("Please give a rate", getActivity());
                        } else if (TextUtils.isEmpty(edtComment.getText().toString())) {
                            HelperUtil.showExceptionMessage("Please leave a comment", getActivity());
                        } else if (rate != null) {
                            // put overwrites only rating and comment, so the loaded object keeps
                            // its remote and author fields.
                            rate.put("rating", rat.getRating());
                            rate.put("comment", edtComment.getText().toString());
                            Toast.makeText(getActivity(), "Upload Rating...", Toast.LENGTH_LONG).show();
                            // The dialog closes and the caller is notified once the save succeeds;
                            // a failed save keeps the form and its input open to rate again.
                            rate.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e != null) {
                                        HelperUtil.showExceptionMessage(R.string.customremote_rating_failed, getActivity());
                                        return;
                                    }
                                    RatingDialogListener caller = (RatingDialogListener) getTargetFragment();
                                    caller.onDialogFinished();
                                    RatingDialogFragment.this.dismiss();
                                }
                            });
                        } else {
                            final ParseUser currentUser = ParseUser.getCurrentUser();
                            if (currentUser != null) {
                                // A new rating carries the remote and author, which lets the
                                // lookup in onActivityCreated find it next time.
                                ParseObject newRate = new ParseObject("RemoteRating");
                                newRate.put("rating", rat.getRating());
                                newRate.put("comment", edtComment.getText().toString());
                                // The listener is captured once so the save callback can use it
                                // without another cast.
                                final RatingDialogListener caller = (RatingDialogListener) getTargetFragment();
                                newRate.put("remote", caller.getParseRemote());
                                newRate.put("author", currentUser);

                                Toast.makeText(getActivity(), "Upload Rating...", Toast.LENGTH_LONG).show();
                                newRate.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e != null) {
                                            HelperUtil.showExceptionMessage(R.string.customremote_rating_failed, getActivity());
                                            return;
                                        }
                                        caller.onDialogFinished();
                                        RatingDialogFragment.this.dismiss();
                                    }
                                });
                            }
                        }
                    }
                };
        // There is only a positive button; the dialog closes through its save callbacks or the
        // usual back and outside-touch cancellation.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("Rate this remote")
                .setView(v)
                .setPositiveButton("Rate", rateListener).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface shownDialog) {
                // The button's own handler closes the dialog after every click, which would take the
                // form away with the validation messages; this one only runs the listener, and the
                // save callbacks close the dialog.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rateListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
        });
        return dialog;
    }

    private void showExceptionDialog(String message, String positiveText, DialogInterface.OnClickListener clickEvent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message).setCancelable(true).setPositiveButton(positiveText, clickEvent);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The target fragment supplies the remote and gets the finish notice.
     */
    public interface RatingDialogListener {
        /**
         * The returned value is compared in the lookup query and stored as the new rating's remote
         * field.
         */
        Object getParseRemote();

        /**
         * Called only after a save succeeds, just before the dialog dismisses itself.
         */
        void onDialogFinished();
    }

}
