/*
 * Shows the overview tab for one marketplace remote: its description, download count, target OS,
 * optional country, author contact details, a rating bar and a single action button. The hosting
 * activity must implement MarketCallback, which supplies the ParseObject being shown and carries
 * out downloading. Views are looked up in onCreateView and filled in onActivityCreated, so the
 * host must be able to return the remote by then. Author details arrive later from a background
 * fetch, and the rating bar is filled and made visible only when setAveregRating is called from
 * outside.
 */
package com.calvetix.ui.customremote.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvetix.common.Global;
import com.calvetix.ui.base.BaseFragment;
import com.cytario.R;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

public class DownloadedRemoteDetailsOverviewFragment extends BaseFragment {

	/**
	 * Text views filled from the remote or its author; the ones inside the lay containers are only
	 * meaningful once their container is made visible.
	 */
	private TextView txtDisc, edtDownloads, txtAuthorValue, txtCountryValue, textEmailValue, txtTwitterValue, txtBbmValue, txtTargetValue;
	/**
	 * Containers for optional fields; this code only ever switches them to VISIBLE and never hides
	 * them again.
	 */
	private View layCountry, layEmail, layTwitter, layBbm;
	private Button btnDownload;
	private RatingBar rating;
	/**
	 * Set in onAttach; every later method relies on it being non-null.
	 */
	private MarketCallback activityListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Throwing at attach time makes a host without the callback fail at once, instead of with
		// a NullPointerException on first use.
		if (activity instanceof MarketCallback) {
			activityListener = (MarketCallback) activity;
		} else {
			throw new ClassCastException(
					"activity is not instanceof MarketCallback");
		}
	}

	public static DownloadedRemoteDetailsOverviewFragment newInstance() {
		DownloadedRemoteDetailsOverviewFragment fragment = new DownloadedRemoteDetailsOverviewFragment();
		return fragment;
	}

	/**
	 * Contract the host activity fulfils; the rating and screenshot fragments cast the same
	 * activity to this interface, and the rating fragment sends its computed average back through
	 * setAveregRating.
	 */
	public interface MarketCallback {
		ParseObject getParseRemote();

		void downloadRemote(String objectId);

		boolean isRemoteExist();

		void setAveregRating(float averageRating);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the root's layout parameters from the XML are not resolved against
		// the container.
		View view = inflater.inflate(
				R.layout.custome_remote_download_details_overview_fragment,
				null);
		txtDisc = (TextView) view.findViewById(R.id.txtDisc);
		edtDownloads = (TextView) view.findViewById(R.id.edtDownloads);
		txtAuthorValue = (TextView) view.findViewById(R.id.txtAuthorValue);
		txtCountryValue = (TextView) view.findViewById(R.id.txtCountryValue);
		textEmailValue = (TextView) view.findViewById(R.id.textEmailValue);
		txtTwitterValue = (TextView) view.findViewById(R.id.txtTwitterValue);
		txtBbmValue = (TextView) view.findViewById(R.id.txtBbmValue);
		txtTargetValue = (TextView) view.findViewById(R.id.txtTargetValue);
		btnDownload = (Button) view.findViewById(R.id.btnDownload);
		layCountry = view.findViewById(R.id.layCountry);
		layEmail = view.findViewById(R.id.layEmail);
		layTwitter = view.findViewById(R.id.layTwitter);
		layBbm = view.findViewById(R.id.layBbm);
		rating = (RatingBar) view.findViewById(R.id.rating);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the activity has been created, so the remote is read from the host here;
		// getParseRemote is called again for each field rather than being cached.
		String desc = activityListener.getParseRemote().getString(
				"description");

		if (TextUtils.isEmpty(desc)) {
			desc = "No discription found.";
		}

		// Appending an empty string makes the count text, e.g. 42 becomes "42"; passing the int
		// itself to setText would be taken as a resource id.
		edtDownloads.setText(activityListener.getParseRemote().getInt(
				"downloads")
				+ "");
		txtDisc.setText(desc);
		txtTargetValue.setText(activityListener.getParseRemote().getString(
				"targetOs"));

		// The remote's own country is shown first; if the fetched author has a country, the
		// callback below overwrites it.
		if (activityListener.getParseRemote().containsKey(
				"country")) {
			layCountry.setVisibility(View.VISIBLE);
			txtCountryValue.setText(activityListener.getParseRemote()
					.getString("country"));
		}

		// The author is only a pointer and may not be loaded yet, so its fields are read in a
		// background fetch whose callback runs after this method has returned.
		ParseUser author = activityListener.getParseRemote().getParseUser(
				"author");

		if (author != null) {
			author.fetchInBackground(new GetCallback<ParseUser>() {

				@Override
				public void done(ParseUser object, ParseException e) {
					// Nothing to show when the author could not be fetched
					if (e != null || object == null) {
						return;
					}

					txtAuthorValue.setText(object
							.getString("fullName"));

					// The author's country takes precedence over the remote's country shown
					// earlier.
					if (object.containsKey("country")) {
						layCountry.setVisibility(View.VISIBLE);
						txtCountryValue
								.setText(object
										.getString("country"));
					}

					// BBM is shown only when the flag key exists, the value key exists and the
					// flag is true; checking containsKey first avoids reading a flag that was
					// never set.
					if (object.containsKey("showBbm")
							&& object.containsKey("bbm")
							&& object
									.getBoolean("showBbm")) {
						layBbm.setVisibility(View.VISIBLE);
						txtBbmValue
								.setText(object
										.getString("bbm"));
					}

					if (object.containsKey("showTwitter")
							&& object
									.getBoolean("showTwitter")
							&& object
									.containsKey("twitter")) {
						layTwitter.setVisibility(View.VISIBLE);
						txtTwitterValue
								.setText(object
										.getString("twitter"));
					}

					// Email needs only the showMail flag, because the address comes from the user
					// record itself and not from a separate key.
					if (object.containsKey("showMail")
							&& object
									.getBoolean("showMail")) {
						layEmail.setVisibility(View.VISIBLE);
						textEmailValue.setText(object.getEmail());
					}
				}
			});
		}

		// The button state is chosen in priority order: a designerVersion above 2 always disables
		// it, e.g. 3 blocks even a remote already on the device; next, any non-empty download
		// marker disables it; next, an existing remote gets Open; otherwise it gets Download.
		if(activityListener.getParseRemote().getInt("designerVersion") > 2){
			btnDownload.setEnabled(false);
			btnDownload.setText("Remote designed with a newer version");
		}else if (!TextUtils.isEmpty(Global.remoteDownloadInProgress)) {
			btnDownload.setEnabled(false);
			btnDownload.setText("Download in progress");
		} else if (activityListener.isRemoteExist()) {
			btnDownload.setText("Open");
			btnDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the viewer by implicit intent action and identifies the remote by its
					// name in the customRemoteName extra.
					Intent remoteViewer = new Intent("com.egymasters.calvetix.remoteViewer");
					remoteViewer.putExtra("customRemoteName", activityListener.getParseRemote()
									.getString("name"));
					getActivity().startActivity(remoteViewer);
				}
			});
		} else {
			btnDownload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), "Download started.",
							Toast.LENGTH_SHORT).show();
					// Downloading is left to the host, keyed by object id; this fragment does not
					// change the button's state afterwards.
					activityListener.downloadRemote(activityListener
							.getParseRemote().getObjectId());
				}
			});
		}

	}

	/**
	 * Needs onCreateView to have run first, since rating is null before then.
	 */
	public void setAveregRating(float avgRating) {
		rating.setRating(avgRating);
		rating.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds a cancelable dialog whose single positive button runs the given listener.
	 */
	private void showExceptionDialog(String message, String buttonText,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message).setCancelable(true)
				.setPositiveButton(buttonText, listener);
		AlertDialog errorDialog = builder.create();
		errorDialog.show();
	}

}
