/*
 * Lists the ratings of the remote supplied by the host activity, lets a signed-in user add a
 * rating from the options menu, and passes the average rating back to the host. Ratings are
 * queried from the RemoteRating class, filtered by the remote, once the activity is created and
 * again whenever the rating dialog reports it has finished. The fragment also serves as the
 * dialog's listener, supplying the remote the new rating belongs to.
 */
package com.calvetix.ui.customremote.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import com.calvetix.common.util.HelperUtil;
import com.calvetix.ui.base.BaseListFragment;
import com.calvetix.ui.customremote.adapter.RatingAdapter;
import com.calvetix.ui.customremote.dialog.RatingDialogFragment;
import com.calvetix.ui.util.UiUtil;
import com.cytario.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

public class DownloadedRemoteDetailsRatingFragment extends BaseListFragment
		implements RatingDialogFragment.RatingDialogListener {

	protected ParseObject rate;
	/**
	 * Host activity, set in onAttach and read by the query and by the dialog callbacks.
	 */
	private DownloadedRemoteDetailsOverviewFragment.MarketCallback activityListener;

	public static DownloadedRemoteDetailsRatingFragment newInstance() {
		DownloadedRemoteDetailsRatingFragment fragment = new DownloadedRemoteDetailsRatingFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if (activity instanceof DownloadedRemoteDetailsOverviewFragment.MarketCallback) {
			activityListener = (DownloadedRemoteDetailsOverviewFragment.MarketCallback) activity;
		} else {
			throw new ClassCastException(
					"activity is not instanceof MarketCallback");
		}
	}

	/**
	 * Only called because onCreate turns on setHasOptionsMenu.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.remote_rating_fragement_menu, menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Rating requires a signed-in user; the rating dialog opens only through the login check.
		// Items other than rate are left to their own handlers.
		if (item.getItemId() != R.id.remoteRate) {
			return super.onOptionsItemSelected(item);
		}
		// The Runnable passes this fragment to the dialog, so onDialogFinished and getParseRemote
		// are called back here.
		UiUtil.handleLoginRequired(getActivity(), new Runnable() {

			@Override
			public void run() {
				RatingDialogFragment dialog = RatingDialogFragment
						.newInstance(DownloadedRemoteDetailsRatingFragment.this);
				dialog.show(getFragmentManager(), "dialog");
			}
		});

		// Returning true marks the rate item as consumed even when the user still has to log in.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag the rating menu item never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadRatings();
	}

	// Load ratings of the current remote, newest first
	private void loadRatings() {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("RemoteRating");
		// Matches ratings whose remote pointer is the host's current remote.
		query.whereEqualTo("remote",
				activityListener.getParseRemote());
		// Sorted by update time, so an edited rating moves to the top.
		query.orderByDescending("updatedAt");
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> objects, ParseException e) {

				// A failed query and an empty result both end in the same empty list with its
				// message.
				if (e == null) {
					// Getting ratings
					if (objects != null && objects.size() > 0) {
						// Nothing is shown once the user has left the screen: the list and its
						// activity are gone then.
						if (getView() == null) {
							return;
						}
						RatingAdapter ratingAdapter = new RatingAdapter(
								objects, getActivity());
						setListAdapter(ratingAdapter);

						float ratingSum = 0;

						for (ParseObject rating : objects) {
							// Plain mean of all ratings: e.g. 5, 4 and 3 sum to 12, and 12 / 3
							// gives 4.0. The size check above means the division never uses zero.
							ratingSum = ratingSum
									+ rating
											.getNumber("rating")
											.floatValue();
						}

						float averageRating = ratingSum
								/ objects.size();

						// The average goes to the host rather than straight to a view, because the
						// rating bar lives in the overview fragment.
						activityListener.setAveregRating(averageRating);

					} else {

						if (getView() != null) {
							// An adapter, even an empty one, is set so the list can show the empty
							// text below.
							ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(
									getActivity(),
									android.R.layout.simple_list_item_1);
							setListAdapter(emptyAdapter);
							setEmptyText("No ratings found. Be the first one to rate this remote");
						}
					}
				} else {

					if (getView() != null) {
						ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(
								getActivity(), android.R.layout.simple_list_item_1);
						setListAdapter(emptyAdapter);
						setEmptyText("No ratings found. Be the first one to rate this remote");
					}
				}
			}

		});
	}

	@Override
	public void onDialogFinished() {
		// Reloads so the new rating and the recomputed average appear; the load is asynchronous,
		// so the message can show before the list refreshes.
		loadRatings();
		HelperUtil.showExceptionMessage("Rating done", getActivity());
	}

	/**
	 * Returns the same ParseObject the host supplies, typed as Object to match the listener's
	 * signature.
	 */
	@Override
	public Object getParseRemote() {
		return activityListener.getParseRemote();
	}

}
