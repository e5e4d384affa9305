/*
 * Builds venue rows, each showing an avatar loaded from the row's "image" URL (or a default
 * bitmap) and the row's "name" as title. getView builds a row once per position and keeps it in
 * views instead of reusing convertView. When more than 15 rows are cached, recycle frees the
 * avatars of rows above the screen and empties the cache, so rows are rebuilt on demand.
 */
package com.zalralor.app_1912;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;

public class VenueListAdapter extends AbstractListAdapter {
	public static final String TAG = VenueListAdapter.class.getName();
	private Bitmap defaultVenueDrawable;
	
	/**
	 * Holds the most recently inflated row's holder; getView uses it right after makeView, before
	 * another row replaces it.
	 */
	private SimpleAvatarRowViewHolder holder;
	
	public VenueListAdapter(Context context) {
		super(context);
		initDrawables();
	
		views = new SparseArray<View>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Example: with 16 cached rows, the next call clears them all, and this position is then
		// rebuilt below.
		if(views.size() > 15) {
			recycle();
		}
		
		View view = views.get(position);
		
		if(view == null) {
			view = makeView(parent);
			views.put(position, view);

			DataRow row = items.get(position);
			String imageUrl = row.getValue("image");
			if(!Utils.isEmpty(imageUrl)) {
				holder.avatar.setImageUrl(imageUrl);
			} else {
				holder.avatar.setImageBitmap(defaultVenueDrawable);
			}
			
			String title = row.getValue("name");
			ViewBuilder.titleText(holder.title, title);
			ViewBuilder.listViewRow(view, position, listHasBackground, holder.rightArrow);
		}
		return view;
	}
	
	private View makeView(ViewGroup parent) {
		View view = mInflater.inflate(R.layout.simple_avatar_row, parent, false);
		holder = new SimpleAvatarRowViewHolder();
		holder.title = (TextView)view.findViewById(R.id.title);

		holder.avatar = (ThreadedImageView)view.findViewById(R.id.avatar);
		holder.avatar.init(null, null, 32, 32);
		
		holder.rightArrow = (ImageView)view.findViewById(R.id.right_arrow);
		
		view.setTag(holder);
		return view;
	}
	
	private void recycle() {
		int cnt = views.size();
		for(int i = 0; i < cnt; ++i) {
			View v = views.get(views.keyAt(i));
			int loc[] = new int[2];
			v.getLocationOnScreen(loc);
			if(loc[1] < 0) { //if view is off screen
				SimpleAvatarRowViewHolder holder = (SimpleAvatarRowViewHolder)v.getTag();
				holder.avatar.recycle();
				holder.avatar = null;
			}
		}
		// Every entry is dropped, not only the freed ones, so visible rows are inflated again on
		// their next getView.
		views.clear();
		System.gc();
	}
	private void initDrawables() {
		// Decoded once per adapter and shared by every row without an image URL.
		defaultVenueDrawable = BitmapFactory.decodeResource(context.getResources(), R.drawable.checkin_generic);
	}
	/**
	 * Copies the rows into items, so later changes to the caller's list have no effect until this
	 * is called again.
	 */
	public void setVenues(ArrayList<DataRow> list) {
		items.clear();
		items.addAll(list);
		notifyDataSetChanged();
	}
}
