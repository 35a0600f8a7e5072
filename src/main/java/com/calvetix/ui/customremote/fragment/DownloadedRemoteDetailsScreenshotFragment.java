/*
 * Shows the preview screenshot of the remote supplied by the host activity, which must implement
 * MarketCallback. A remote without a previewImageFile gets the no-preview message at once;
 * otherwise the file's bytes are fetched in the background and decoded at a reduced size that fits
 * the image view. Views are bound in onCreateView and used from onActivityCreated and the download
 * callback.
 */
package com.calvetix.ui.customremote.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvetix.dataaccess.filesystem.FileUtility;
import com.calvetix.ui.base.BaseFragment;
import com.cytario.R;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;

public class DownloadedRemoteDetailsScreenshotFragment extends BaseFragment {

	/**
	 * Progress indicator, hidden once the image is set or the preview turns out to be unavailable.
	 */
	private View prgrsScreenshot;
	private ImageView imgScreenshot;
	private View txtNoPreview;
	private DownloadedRemoteDetailsOverviewFragment.MarketCallback activityListener;

	public static DownloadedRemoteDetailsScreenshotFragment newInstance() {
		DownloadedRemoteDetailsScreenshotFragment fragment = new DownloadedRemoteDetailsScreenshotFragment();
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.custome_remote_download_details_screenshot_fragment,
				null);
		imgScreenshot = (ImageView) view.findViewById(R.id.imgScreenshot);
		prgrsScreenshot = view.findViewById(R.id.prgrsScreenshot);
		txtNoPreview = view.findViewById(R.id.txtNoPreview);

		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A missing key means no download is attempted at all.
		if (!activityListener.getParseRemote().containsKey(
				"previewImageFile")) {
			prgrsScreenshot.setVisibility(View.GONE);
			txtNoPreview.setVisibility(View.VISIBLE);
		} else {

			// The cast assumes the field holds a ParseFile.
			ParseFile previewImageFile = (ParseFile) activityListener
					.getParseRemote().get(
							"previewImageFile");

			// On a download error the progress indicator gives way to the no-preview message.
			previewImageFile.getDataInBackground(new GetDataCallback() {
				@Override
				public void done(final byte[] data, ParseException e) {
					if (e == null) {
						// Delay decoding so the image view has its final size
						imgScreenshot.postDelayed(new Runnable() {

							@Override
							public void run() {
								BitmapFactory.Options options = new BitmapFactory.Options();
								// The width and height are read when the delayed task runs rather
								// than when the download finishes, so a large image is decoded
								// only to about the view's laid-out size.
								Bitmap bmp = FileUtility
										.decodeSampledBitmapFromBytes(data,
												imgScreenshot.getWidth(), imgScreenshot.getHeight(), options);
								imgScreenshot.setImageBitmap(bmp);
								prgrsScreenshot.setVisibility(View.GONE);
							}
						}, 500);
					} else {
						// Same end state as a remote without a preview.
						prgrsScreenshot.setVisibility(View.GONE);
						txtNoPreview.setVisibility(View.VISIBLE);
					}
				}
			});
		}

	}

}
