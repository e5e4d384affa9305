package com.zalralor.app_1912;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

/**
 * Base adapter for fan wall comments. A row click opens its replies, and a thumbnail click opens
 * the photo gallery.
 */
public abstract class FanWallListAdapterAbstract extends AbstractListAdapter {

	public static final String TAG_ABSTRACT = FanWallListAdapterAbstract.class.getName();

	/**
	 * This holds the adapter code set by FanWallListAbstract (-2 or -3), not the list's own
	 * sorting constant. It is forwarded to PhotosGallery.
	 */
	private int sortingType;

	
	public FanWallListAdapterAbstract(Context context) {
		super(context);
	}

	public void setSortingType(int sortingType) {
		this.sortingType = sortingType;
	}
	
	
	/**
	 * The rows are copied, so later changes to the caller's list do not reach the adapter until
	 * the next call.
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
		// NEW_TASK is required because the adapter's context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("com.zalralor.application.commentType", "FanWall");
		intent.putExtra("com.zalralor.application.thisId", row.getValue("id"));
		intent.putExtra("com.zalralor.application.itemId", row.getValue("item_id"));
		context.startActivity(intent);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		showComments(position);
	}

	/**
	 * The position is captured at bind time and looked up in items at click time. After
	 * setComments, it refers to the new list.
	 */
	protected class OnThumbnailClickListener implements View.OnClickListener {

		private int position;

		public OnThumbnailClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			DataRow row = items.get(position);
			Intent intent = new Intent(context, PhotosGallery.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("com.zalralor.application.guid", row.getValue("guid"));
			intent.putExtra("com.zalralor.application.initiator", "FanWall");
			intent.putExtra("com.zalralor.application.thisId", row.getValue("id"));
			intent.putExtra("com.zalralor.application.itemId", row.getValue("item_id"));
			intent.putExtra("com.zalralor.application.sortingType", sortingType);
			context.startActivity(intent);
		}
	}
	
	
	/**
	 * The position is read from the current items when run, just as for thumbnail clicks.
	 */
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


}
