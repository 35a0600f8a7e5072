/*
 * Shows a market list of custom remotes fetched through the host activity's controller, and
 * unfolds a details panel for the tapped entry with its preview, description and
 * Download/Open/Share buttons. The host activity must implement the callback interface: it
 * supplies the controller that runs the query and starts downloads, and it is asked to refresh the
 * local remote list after a download finishes. While the fragment is started it listens for local
 * progress broadcasts and, together with the download service's shared remoteName, sets the
 * download button's text and enabled state. Sort, filter and the selected remote's name and object
 * id survive recreation through the saved state bundle.
 */
package com.calvetix.ui.customremote.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvetix.business.impl.CustomRemoteManager;
import com.calvetix.common.exception.CalveTixBuisinessException;
import com.calvetix.common.util.AnalyticsUtil;
import com.calvetix.common.util.LogUtil;
import com.calvetix.common.util.ParseRemoteDownloadService;
import com.calvetix.dataaccess.filesystem.FileUtility;
import com.calvetix.ui.base.BaseFragment;
import com.calvetix.ui.customremote.adapter.PaintingsAdapter;
import com.calvetix.ui.customremote.controller.CustomRemoteController;
import com.calvetix.ui.util.UiUtil;
import com.alexvasilkov.android.commons.texts.SpannableBuilder;
import com.alexvasilkov.android.commons.utils.Views;
import com.alexvasilkov.foldablelayout.UnfoldableView;
import com.alexvasilkov.foldablelayout.shading.GlanceFoldShading;
import com.cytario.R;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.parse.ConfigCallback;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import io.branch.indexing.BranchUniversalObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter callback lets a tapped list row call openDetails with its cover view and data
 * object.
 */
public class CustomRemotesMarketFragment extends BaseFragment implements
		PaintingsAdapter.PaintingsAdapterCallback {

	private ListView mListView;
	private View mListTouchInterceptor;
	private View mDetailsLayout;
	private UnfoldableView mUnfoldableView;
	private ProgressBar prgrsDownload;
	private Button btnDownload;
	private Button btnCancel;
	private Button btnShare;
	private BranchUniversalObject branchUniversalObject;
	/**
	 * Name and object id of the remote shown in the details panel, set in openDetails and read by
	 * download, open, share and progress handling; null until a row is opened or restored.
	 */
	private String parseRemoteName;
	private String parseRemoteObjectId;
	private String filter;
	/**
	 * This default is replaced in onCreate and possibly again in onActivityCreated.
	 */
	private String sort = "createdAt";
	/**
	 * Set in onAttach, which throws if the host lacks the interface, so later uses can assume it
	 * is non-null.
	 */
	CustomRemotesMarketFragmentCallback activityListener;
	private boolean showDownloadableOnly;
	/**
	 * Share taps do nothing while this is null.
	 */
	private BottomSheetLayout bottomsheet;

	public void setBottomSheetLayout(BottomSheetLayout bottomsheet) {
		this.bottomsheet = bottomsheet;
	}

	/**
	 * Matched only between onStart and onStop, when the receiver is registered with the local
	 * broadcast manager.
	 */
	IntentFilter mStatusIntentFilter = new IntentFilter(
			"com.cytario.parsedownloadservice.BROADCAST");

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof CustomRemotesMarketFragmentCallback) {
			activityListener = (CustomRemotesMarketFragmentCallback) activity;
		} else {
			throw new ClassCastException(
					"activity is not instanceof CustomRemotesMarketFragmentCallback");
		}
	}

	public interface CustomRemotesMarketFragmentCallback {
		public CustomRemoteController getController();

		public void refreshRemotesList();
	}

	private BroadcastReceiver downloadProgressBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras read as 0.
			int progress = intent
					.getExtras()
					.getInt("com.cytario.parsedownloadservice.PROGRESS");
			int total = intent
					.getExtras()
					.getInt("com.cytario.parsedownloadservice.TOTAL");
			prgrsDownload.setVisibility(View.VISIBLE);
			prgrsDownload.setMax(total);
			prgrsDownload.setProgress(progress);
			// A total of 0 means the size is unknown, so the bar spins instead of filling.
			prgrsDownload.setIndeterminate(total == 0);

			// The download counts as finished when the service reports no remote name or progress
			// has reached a nonzero total; for example, 512 of 512 ends it, but 0 of 0 does not.
			if (TextUtils.isEmpty(ParseRemoteDownloadService.remoteName)
					|| (progress == total && total != 0)) {
				prgrsDownload.setVisibility(View.GONE);
				try {
					// Local existence decides Open versus Download; the toast and list refresh
					// happen only when the remote is now on the device.
					if (CustomRemoteManager.exists(parseRemoteName)) {
						btnDownload.setEnabled(true);
						btnDownload.setText("Open");
						Toast.makeText(getActivity(), "Download finished.",
								Toast.LENGTH_SHORT).show();
						activityListener.refreshRemotesList();
					} else {
						btnDownload.setEnabled(true);
						btnDownload.setText("Download");
					}
				} catch (CalveTixBuisinessException e) {
					e.printStackTrace();
				}
			} else {
				// While any download runs the button stays disabled; only the text tells whether
				// the running download is the remote shown here.
				if (ParseRemoteDownloadService.remoteName
						.equals(parseRemoteName)) {
					btnDownload.setEnabled(false);
					btnDownload.setText("Downloading...");
				} else {
					btnDownload.setEnabled(false);
					btnDownload.setText("Downloading another remote...");
				}

			}
			LogUtil.logDebug("marketdev", "progress: " + progress + " of: "
					+ total);
		}

	};

	@Override
	public void onStart() {
		super.onStart();
		// Registering here and unregistering in onStop keeps broadcasts from reaching views of a
		// stopped fragment.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				downloadProgressBroadcastReceiver, mStatusIntentFilter);
	}

	@Override
	public void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				downloadProgressBroadcastReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_unfoldable_details, null);

		mListView = Views.find(v, R.id.list_view);
		btnCancel = Views.find(v, R.id.btnCancel);
		btnDownload = Views.find(v, R.id.btnDownload);
		btnShare = Views.find(v, R.id.btnShare);
		prgrsDownload = Views.find(v, R.id.prgrsDownload);

		mListTouchInterceptor = Views.find(v, R.id.touch_interceptor_view);
		// The interceptor starts non-clickable so list taps pass through until an unfold begins.
		mListTouchInterceptor.setClickable(false);

		mDetailsLayout = Views.find(v, R.id.details_layout);
		mDetailsLayout.setVisibility(View.INVISIBLE);

		mUnfoldableView = Views.find(v, R.id.unfoldable_view);

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Keys missing from the restored bundle fall back to the resource defaults.
		if (savedInstanceState != null) {

			if (savedInstanceState.containsKey("filter")) {
				filter = savedInstanceState.getString("filter");
			} else {
				filter = getResources().getString(R.string.parseDefaultFilter);
			}
			if (savedInstanceState.containsKey("sort")) {
				sort = savedInstanceState.getString("sort");
			} else {
				sort = getResources().getString(R.string.parseDefaultSort);
			}

			if (savedInstanceState.containsKey("parseRemoteName")) {
				parseRemoteName = savedInstanceState
						.getString("parseRemoteName");
			}
			if (savedInstanceState.containsKey("parseRemoteObjectId")) {
				parseRemoteObjectId = savedInstanceState
						.getString("parseRemoteObjectId");
			}
		} else {
			// On a fresh start both values come from resources.
			sort = getResources().getString(R.string.parseDefaultSort);
			filter = getResources().getString(R.string.parseDefaultFilter);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		@SuppressWarnings("deprecation")
		Bitmap glance = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.unfold_glance)).getBitmap();
		mUnfoldableView.setFoldShading(new GlanceFoldShading(getActivity(),
				glance));
		mUnfoldableView
				.setOnFoldingListener(new UnfoldableView.SimpleFoldingListener() {
					@Override
					public void onUnfolding(UnfoldableView unfoldableView) {
						// During either animation the interceptor is clickable and swallows list
						// taps; the details stay visible from the start of unfolding until folding
						// back completes.
						mListTouchInterceptor.setClickable(true);
						mDetailsLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onUnfolded(UnfoldableView unfoldableView) {
						mListTouchInterceptor.setClickable(false);
					}

					@Override
					public void onFoldingBack(UnfoldableView unfoldableView) {
						mListTouchInterceptor.setClickable(true);
					}

					@Override
					public void onFoldedBack(UnfoldableView unfoldableView) {
						mListTouchInterceptor.setClickable(false);
						mDetailsLayout.setVisibility(View.INVISIBLE);
					}
				});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeDetails();
			}
		});

		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The button text doubles as state: "Open" is set only when the remote already
				// exists locally.
				if (btnDownload.getText().toString().equals("Open")) {
					Intent remoteIntent = new Intent(
							"com.egymasters.calvetix.remoteViewer");
					remoteIntent.putExtra("customRemoteName", parseRemoteName);
					getActivity().startActivity(remoteIntent);
				} else {
					downloadRemote();
				}
			}
		});

		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Sharing also needs branchUniversalObject, which openDetails builds for the
				// current selection.
				if (bottomsheet != null) {
					// Both contentName and contentId carry the remote name.
					Map<String, String> parametersMap = new HashMap<String, String>();
					parametersMap.put("contentType",
							"remoteMarket");
					parametersMap.put("contentName",
							parseRemoteName);
					parametersMap.put("contentId",
							parseRemoteName);
					AnalyticsUtil.getInstance().logEvent("share",
							parametersMap);

					UiUtil.showShareDialog(
							getActivity(),
							parseRemoteName,
							"http://link.market-host.example/remotes/"
									+ parseRemoteObjectId,
							parseRemoteName,
							parseRemoteObjectId,
							branchUniversalObject, bottomsheet);
				}

			}
		});

		// The cached config is read synchronously; with no config, only downloadable-only is
		// forced off and the resource default sort is used, otherwise the flag comes from config
		// with false as default. This runs after onCreate, so it can overwrite a restored sort.
		ParseConfig config = ParseConfig.getCurrentConfig();

		// Query config object
		if (config == null) {
			showDownloadableOnly = false;
			if (getActivity() != null) {
				sort = getActivity().getResources().getString(
						R.string.parseDefaultSort);
			}
		} else {
			showDownloadableOnly = config.getBoolean("showDownloadableOnly",
					false);
			if (getActivity() != null) {
				sort = config.getString(sort,
						getResources().getString(R.string.parseDefaultSort));
			}
		}

		// The query runs after config is read, so it uses the final sort and flag.
		drawCustomRemotes();

		// The fetched config is not applied here; new values take effect the next time
		// getCurrentConfig is read above.
		ParseConfig.getInBackground(new ConfigCallback() {

			@Override
			public void done(ParseConfig config, ParseException e) {

			}

		});

	}

	/**
	 * Asks the controller to download by object id and disables the button at once, so a second
	 * tap cannot start it again before the first progress broadcast re-evaluates the button.
	 */
	protected void downloadRemote() {

		Toast.makeText(getActivity(), "Download started.", Toast.LENGTH_LONG)
				.show();

		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("contentName", parseRemoteName);
		AnalyticsUtil.getInstance().logEvent("download",
				parametersMap);

		activityListener.getController().downloadRemote(parseRemoteObjectId);
		btnDownload.setEnabled(false);
	}

	/**
	 * Builds a cancelable dialog whose single positive button runs the given action.
	 */
	private void showExceptionDialog(String message, String buttonText,
			DialogInterface.OnClickListener action) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message)
				.setCancelable(true)
				.setPositiveButton(buttonText,
						action);

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("filter", filter);
		outState.putString("sort", sort);
		outState.putString("parseRemoteName", parseRemoteName);
		outState.putString("parseRemoteObjectId", parseRemoteObjectId);
	}

	private void drawCustomRemotes() {
		// The activity's indeterminate indicator stays on until the query callback runs.
		getActivity().setProgressBarIndeterminateVisibility(true);
		FindCallback findCallback = new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> list, ParseException e) {
				// The callback can arrive after the fragment is detached; then no UI is touched.
				if (getActivity() != null) {
					getActivity().setProgressBarIndeterminateVisibility(false);
					// On an error or empty result the list keeps its previous adapter.
					if (e == null && list != null && list.size() > 0) {
						mListView.setAdapter(new PaintingsAdapter(
								getActivity(), list,
								CustomRemotesMarketFragment.this));
					}
				}
			}
		};

		activityListener.getController().getRemotesFromParse(filter, sort,
				findCallback, showDownloadableOnly);
	}

	/**
	 * Returns true while unfolding or unfolded, and false before onCreateView has found the view.
	 */
	public boolean isDetailsOpen() {
		return mUnfoldableView != null
				&& (mUnfoldableView.isUnfolded() || mUnfoldableView
						.isUnfolding());
	}

	public void closeDetails() {
		mUnfoldableView.foldBack();
	}

	@Override
	public void openDetails(View coverView, ParseObject parseObject) {

		// The selection is stored first because the button logic, share object and later clicks
		// read it.
		parseRemoteName = parseObject.getString("name");
		parseRemoteObjectId = parseObject.getObjectId();

		ImageView image = Views.find(mDetailsLayout, R.id.details_image);
		TextView title = Views.find(mDetailsLayout, R.id.details_title);
		TextView text = Views.find(mDetailsLayout, R.id.details_text);

		handleImagePreview(parseObject, image);

		// For example, a remote named " TV " with 42 downloads gives "TV (42 downloads)"; a
		// missing count reads as 0.
		title.setText(new StringBuilder(parseObject.getString("name").trim())
				.append(" (").append(parseObject.getInt("downloads"))
				.append(" downloads)").toString());

		SpannableBuilder builder = new SpannableBuilder(getActivity());
		// Only the label is bold; targetOs is trimmed, the description is appended as stored.
		builder.createStyle().setFont(Typeface.DEFAULT_BOLD).apply()
				.append("Targeted platform").append(": ").clearStyle()
				.append(parseObject.getString("targetOs").trim()).append("\n")
				.append(parseObject.getString("description"));
		text.setText(builder.build());

		try {
			// Same decision as the progress receiver, so the panel reflects download state at the
			// moment it opens.
			if (TextUtils
					.isEmpty(ParseRemoteDownloadService.remoteName)) {
				if (CustomRemoteManager.exists(parseRemoteName)) {
					btnDownload.setEnabled(true);
					btnDownload.setText("Open");
				} else {
					btnDownload.setEnabled(true);
					btnDownload.setText("Download");
				}
			} else {
				if (ParseRemoteDownloadService.remoteName
						.equals(parseRemoteName)) {
					btnDownload.setEnabled(false);
					btnDownload.setText("Downloading...");
				} else {
					btnDownload.setEnabled(false);
					btnDownload.setText("Downloading another remote...");
				}

			}
		} catch (CalveTixBuisinessException e) {
			e.printStackTrace();
		}

		// The panel unfolds from the tapped row's cover view.
		mUnfoldableView.unfold(coverView, mDetailsLayout);

		branchUniversalObject = UiUtil.createBranchUniversalObject(
				parseRemoteName, parseRemoteObjectId);
	}

	private void handleImagePreview(final ParseObject parseObject,
			final ImageView image) {
		// The previous image is cleared first so an old preview does not show while the new one
		// loads, or when this remote has no preview file. The image keeps the remote it is for, so
		// a late preview of a remote opened earlier is dropped.
		image.setImageBitmap(null);
		image.setTag(parseObject);
		// Without a preview file the image simply stays empty.
		if (parseObject.containsKey("previewImageFile")) {
			ParseFile parseFile = (ParseFile) parseObject
					.get("previewImageFile");
			parseFile.getDataInBackground(new GetDataCallback() {
				@Override
				public void done(byte[] data, ParseException e) {
					// The identity check against the tag drops results for a remote that is no
					// longer shown; the bitmap is sampled to the view's current size.
					if (e == null && image.getTag() == parseObject) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						Bitmap decodedImage = FileUtility
								.decodeSampledBitmapFromBytes(data,
										image.getWidth(), image.getHeight(),
										options);
						image.setImageBitmap(decodedImage);

					}
				}
			});
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.remote_online_market_fragment, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Each sort item toggles its check mark, sets the field name to sort by and reruns the
		// query.
		if (R.id.marketSortDate == item.getItemId()) {
			if (item.isChecked()) {
				item.setChecked(false);
			} else {
				item.setChecked(true);
			}
			sort = "createdAt";
			drawCustomRemotes();

			return true;

		} else if (R.id.marketSortDownloads == item.getItemId()) {

			if (item.isChecked()) {
				item.setChecked(false);
			} else {
				item.setChecked(true);
			}
			sort = "downloads";
			drawCustomRemotes();

			return true;

		} else if (R.id.marketSortName == item.getItemId()) {
			if (item.isChecked()) {
				item.setChecked(false);
			} else {
				item.setChecked(true);
			}
			sort = "name";
			drawCustomRemotes();

			return true;

		} else if (android.R.id.home == item.getItemId()) {
			getActivity().onBackPressed();
			return true;
		}

		// Other items go to the default handling.
		return super.onOptionsItemSelected(item);
	}
}
