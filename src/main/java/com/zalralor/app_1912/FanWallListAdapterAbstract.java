/*
 * Base adapter for fan wall comment rows; subclasses supply the row layout. getView builds each
 * row once and caches it in the views sparse array by position. When more than ten rows are
 * cached, it first calls recycle, which frees images of rows above the screen and empties the
 * cache. setComments copies rows into items and notifies the list. Clicking a row opens its
 * replies, and clicking a thumbnail opens the photo gallery with the sorting code set by the list.
 */
package com.zalralor.app_1912;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;

public abstract class FanWallListAdapterAbstract extends AbstractListAdapter {

	public static final String TAG_ABSTRACT = FanWallListAdapterAbstract.class.getName();

	private int sortingType;

	
	public FanWallListAdapterAbstract(Context context) {
		super(context);
		views = new SparseArray<View>();
	}

	/**
	 * The layout of one comment's row.
	 */
	protected abstract int getRowLayout();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Example: with 11 rows cached, the next call recycles first. Since recycle empties the
		// whole cache, every position, on screen or not, is rebuilt when next asked for.
		if (views.size() > 10) {
			recycle(false);
		}
		View rowView = views.get(position);
		if (rowView == null) {
			rowView = makeRow(position, parent);
			views.put(position, rowView);
		}
		return rowView;
	}

	/**
	 * A comment's row: author, avatar, text, date, and its photo's thumbnail when it has one.
	 */
	protected View makeRow(int position, ViewGroup parent) {
		View rowView = mInflater.inflate(getRowLayout(), parent, false);
		CommentViewHolder vh = new CommentViewHolder();
		vh.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
		vh.title = (TextView) rowView.findViewById(R.id.title);
		vh.text = (TextView) rowView.findViewById(R.id.text);
		vh.date = (TextView) rowView.findViewById(R.id.date);
		vh.thumbnail = (ThreadedImageView) rowView.findViewById(R.id.thumbnail);
		// The holder in the tag lets recycle reach this row's images later.
		rowView.setTag(vh);

		DataRow row = items.get(position);
		vh.avatar.init(null, null, 40, 40);
		if (!Utils.isEmpty(row.getValue("pic"))) {
			vh.avatar.setImageUrl(row.getValue("pic"));
		}
		ViewBuilder.titleText(vh.title, row.getValue("nickname"));
		ViewBuilder.bodyText(vh.text, row.getValue("comment"));
		ViewBuilder.infoText(vh.date, row.getValue("date"), true);
		// Without a thumbnail the view is hidden; otherwise it loads at 60 by 60, and a click
		// opens the gallery for this position.
		if (Utils.isEmpty(row.getValue("thumbnail"))) {
			vh.thumbnail.setVisibility(View.GONE);
		} else {
			vh.thumbnail.init(null, null, 60, 60);
			vh.thumbnail.setImageUrl(row.getValue("thumbnail"));
			vh.thumbnail.setOnClickListener(new OnThumbnailClickListener(position));
		}
		ViewBuilder.listViewRow(rowView, position, listHasBackground, null);
		return rowView;
	}

	/**
	 * Frees the images of the rows scrolled above the screen, or of all rows.
	 */
	public void recycle(boolean recycleAll) {
		for (int i = 0; i < views.size(); i++) {
			View view = views.valueAt(i);
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// A negative y means the row's top lies above the screen's top edge. Example: a row at
			// y = -120 has its avatar and thumbnail recycled, while one at y = 300 keeps them
			// unless recycleAll is set.
			if (recycleAll || location[1] < 0) {
				CommentViewHolder vh = (CommentViewHolder) view.getTag();
				vh.avatar.recycle();
				vh.thumbnail.recycle();
			}
		}
		views.clear();
		System.gc();
	}

	public void setSortingType(int sortingType) {
		this.sortingType = sortingType;
	}
	
	
	/**
	 * Cached row views are left alone here. After the first load, commentsReady calls
	 * recycle(true) first, so positions are rebuilt from the new rows.
	 */
	public void setComments(ArrayList<DataRow> fanwallComments) { 
		items.clear();
		for (DataRow comment: fanwallComments) {
			items.add(comment);
		}
        notifyDataSetChanged();
  	}

	private void showComments(int position) {
		DataRow row = items.get(position);
		Intent intent = new Intent(context, CommentsReplies.class);
		// NEW_TASK lets startActivity work from whatever context the adapter holds, which need not
		// be an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("com.zalralor.application.commentType", "FanWall");
		intent.putExtra("com.zalralor.application.thisId", row.getValue("id"));
		intent.putExtra("com.zalralor.application.itemId", row.getValue("item_id"));
		context.startActivity(intent);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showComments(position);
	}

	protected class OnThumbnailClickListener implements View.OnClickListener {

		private int position;

		public OnThumbnailClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			DataRow row = items.get(position);
			// sortingType is the adapter code, -2 or -3, set by commentsReady; it is 0 if never
			// set.
			Intent intent = PhotosGallery.intent(context, row, sortingType);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	
	protected class CommentBubbleRunnable implements Runnable {

		private int position;

		public CommentBubbleRunnable(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			showComments(position);
		}

	}

	/**
	 * avatar and title come from SimpleAvatarRowViewHolder.
	 */
	protected static class CommentViewHolder extends SimpleAvatarRowViewHolder {
		TextView text;
		TextView date;
		ThreadedImageView thumbnail;
	}
}
