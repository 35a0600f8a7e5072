/*
 * Binds remote ParseObjects to rows that show a title, a download count and a preview image, and
 * hands taps on the image to a callback. Each row keeps its child views in a ViewHolder stored as
 * its tag when it is created. Each bind tags the image with its item, and that tag serves two
 * purposes: onClick uses it to tell which remote was tapped, and a background preview load uses it
 * to check that the view still shows the item the load was started for.
 */
package com.calvetix.ui.customremote.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetix.common.util.LogUtil;
import com.calvetix.dataaccess.filesystem.FileUtility;
import com.alexvasilkov.android.commons.adapters.ItemsAdapter;
import com.alexvasilkov.android.commons.utils.Views;
import com.cytario.R;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.List;

public class PaintingsAdapter extends ItemsAdapter<ParseObject> implements View.OnClickListener {
	
	private PaintingsAdapterCallback paintingsAdapterCallback;

	public PaintingsAdapter(Context context, List<ParseObject> items, PaintingsAdapterCallback paintingsAdapterCallback) {
		super(context);
		this.paintingsAdapterCallback = paintingsAdapterCallback;
		setItemsList(items);
	}

	@Override
	protected View createView(ParseObject item, final int position,
							  final ViewGroup parent, final LayoutInflater inflater) {
		// The row is inflated against the parent without being attached. The image listener is set
		// only once here, since the adapter itself handles every image click.
		final View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
		final ViewHolder views = new ViewHolder();
		views.image = Views.find(convertView, R.id.list_item_image);
		views.image.setOnClickListener(this);
		
		views.title = Views.find(convertView, R.id.list_item_title);
		views.downloads = Views.find(convertView, R.id.list_item_downloads);
		convertView.setTag(views);
		return convertView;
	}

	@Override
	protected void bindView(ParseObject item, int pos, View view) {
		final ViewHolder views = (ViewHolder) view.getTag();
		// The image carries its item so the shared click handler can tell which remote was tapped,
		// and a late preview which remote the view now shows.
		views.image.setTag(item);
		views.title.setText(item.getString("name").trim());
		views.downloads.setText(item.getInt("downloads") + " downloads");
		handleImagePreview(item, views.image);
	}

	private void handleImagePreview(final ParseObject customRemote, final ImageView image) {
		// The image is cleared first so a recycled view never keeps the previous item's preview.
		// It stays empty when there is no previewImageFile, or when the download fails and the
		// error is only logged.
		image.setImageBitmap(null);
        if (customRemote.containsKey("previewImageFile")) {
            ParseFile imageParseFile = (ParseFile) customRemote.get("previewImageFile");
            imageParseFile.getDataInBackground(new GetDataCallback() {

                @Override
                public void done(final byte[] data, ParseException e) {
                	if (e == null) {
                		// The decode is posted to the view's UI thread half a second after the
                		// data arrives, instead of running inside the download callback.
                		image.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                        		// If the view was recycled meanwhile, its tag is the item it now
                        		// shows, and this preview is dropped.
                        		if (image.getTag() == customRemote) {
                        			BitmapFactory.Options options = new BitmapFactory.Options();
                        			// The image's current width and height are passed as the
                        			// target size for decoding the downloaded bytes.
                        			Bitmap bitmap = FileUtility.decodeSampledBitmapFromBytes(data, image.getWidth(), image.getHeight(), options);
                        			image.setImageBitmap(bitmap);
                        		}
                            }
                        }, 500);
                	 } else {
                         LogUtil.e(e);
                     }
                }
            });
        }
	}

	private static class ViewHolder {
		ImageView image;
		TextView downloads;
		TextView title;
	}

	@Override
	public void onClick(View view) {
		// The clicked view is the image tagged in bindView, so its tag is the remote shown in that
		// row.
		paintingsAdapterCallback.openDetails(view, (ParseObject) view.getTag());
	}
	
	/**
	 * Receives image taps, getting both the tapped image view and the remote it shows.
	 */
	public interface PaintingsAdapterCallback {
		void openDetails(View view, ParseObject customRemote);
	}
}
