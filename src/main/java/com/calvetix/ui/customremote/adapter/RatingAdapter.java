package com.calvetix.ui.customremote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cytario.R;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.List;

/**
 * List adapter of ratings showing the score, comment and author name for each.
 */
public class RatingAdapter extends ArrayAdapter<ParseObject> {

	private Context context;
	private List<ParseObject> ratings;

	public RatingAdapter(List<ParseObject> ratings, Context context) {
		super(context, R.layout.rating_list_row);
		this.ratings = ratings;
		this.context = context;
	}

	public RatingAdapter(Context context) {
		super(context, R.layout.rating_list_row);
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return ratings != null ? ratings.size() : 0;
	}

	@Override
	public ParseObject getItem(int position) {
		return ratings != null ? ratings.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// Inflated without a parent, so the row's root layout parameters are dropped.
			convertView = inflater.inflate(R.layout.rating_list_row, null);
		}

		final ParseObject rating = ratings.get(position);
		RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.rat);
		final TextView txtCommentAuthor = (TextView) convertView.findViewById(R.id.txtCommentAuthor);
		TextView txtComment = (TextView) convertView.findViewById(R.id.txtComment);
		
		ratingBar.setRating(rating.getNumber("rating").floatValue());
		txtComment.setText(rating.getString("comment"));
		
		// Only a pointer to the author is stored with the rating, so the user is fetched to get
		// the name.
		ParseUser author = (ParseUser) rating.getParseObject("author");
		// A fresh fetch runs on every bind; the field keeps the rating it shows, so a late result
		// for the rating the row was recycled from is dropped.
		txtCommentAuthor.setTag(rating);
		txtCommentAuthor.setVisibility(View.GONE);
		author.fetchInBackground(new GetCallback<ParseUser>() {
			
			public void done(ParseUser user, ParseException e) {
				// The author field is made visible only once the name arrives; it stays hidden
				// when the author cannot be fetched (no network, or the user is gone).
				if (e == null && txtCommentAuthor.getTag() == rating) {
					txtCommentAuthor.setVisibility(View.VISIBLE);
					txtCommentAuthor.setText(user.getString("fullName"));
				}
			}
		});
		
		return convertView;
	}
}
