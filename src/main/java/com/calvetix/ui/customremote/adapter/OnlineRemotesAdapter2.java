/*
 * Shows a list of online custom remotes, each ParseObject as a row with its name and download
 * count, and opens a details screen when a row is tapped. The remotes live in this class's own
 * list field rather than in the ArrayAdapter's storage. getCount, getItem and getView all read
 * that field, so the superclass's internal list stays empty.
 */
package com.calvetix.ui.customremote.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvetix.ui.customremote.activity.DownloadedRemoteDetails2Activity;
import com.cytario.R;
import com.parse.ParseObject;

import java.util.List;

public class OnlineRemotesAdapter2 extends ArrayAdapter<ParseObject> {

	private Context context;
	private List<ParseObject> customRemotes;

	public OnlineRemotesAdapter2(List<ParseObject> customRemotes,
			Context context) {
		super(context, R.layout.list_row_market);
		this.customRemotes = customRemotes;
		this.context = context;
	}

	/**
	 * Leaves the list null, so getCount reports zero and no rows are shown.
	 */
	public OnlineRemotesAdapter2(Context context) {
		super(context, R.layout.list_row_market);
		this.context = context;
	}

	@Override
	public int getCount() {
		return customRemotes != null ? customRemotes.size() : 0;
	}

	@Override
	public ParseObject getItem(int position) {
		return customRemotes != null ? customRemotes.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids follow positions rather than particular
		// remotes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		RelativeLayout customRemoteRowView;
		if (convertView != null)
			customRemoteRowView = (RelativeLayout) convertView;
		else {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			customRemoteRowView = (RelativeLayout) inflater.inflate(R.layout.list_row_market, null);
		}

		final TextView txtCustomTitle = (TextView) customRemoteRowView.findViewById(R.id.txtCustomTitle);
		TextView txtDownloads = (TextView) customRemoteRowView.findViewById(R.id.txtDownloads);
		final ParseObject remote = customRemotes.get(position);
		txtCustomTitle.setText(remote.getString("name"));
		txtDownloads.setText(remote.getInt("downloads") + " downloads");
		
		// The listener is set again on every bind, so a recycled row opens the remote it now shows
		// rather than the one it was built for. The details screen receives name, description and
		// objectId as extras.
		customRemoteRowView.setOnClickListener(new View.OnClickListener () {

				public void onClick(View view) {
					Intent detailsIntent = new Intent(context, DownloadedRemoteDetails2Activity.class);
					detailsIntent.putExtra("name", remote.getString("name"));
					detailsIntent.putExtra("description", remote.getString("description"));
					detailsIntent.putExtra("objectId", remote.getObjectId());
					context.startActivity(detailsIntent);
				}
		});
		
		return customRemoteRowView;
	}
}
