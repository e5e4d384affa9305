/*
 * Shows the photos of one comments list one at a time, with previous and next buttons. onCreate
 * maps the sorting code to a sort, builds the comments URL from the extras and asks Cache for it.
 * onDataReady runs on Cache's thread, keeps the rows that photos selects and posts photosReady,
 * which finds the opening photo by guid and shows it. show keeps index and the two buttons in
 * step. intent and photos are the helpers that other screens use to open the gallery and to pick
 * the same rows.
 */
package com.zalralor.app_1912;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;

/**
 * The photos of a comments list (extras commentType, itemId and parentId) one at a time, with
 * previous and next, in the order of the list that opened it (extra sortingType, the adapter's
 * code), starting on the photo of extra guid.
 */
public class PhotosGallery extends AbstractActivity {

	private ThreadedImageView photo;
	private TextView caption;
	private Button previous;
	private Button next;
	private ArrayList<DataRow> photos;
	/**
	 * Position in photos of the photo on screen; 0 until photosReady finds the guid.
	 */
	private int index;

	private Runnable photosReady = new Runnable() {
		public void run() {
			// If no row carries this guid, index keeps its value (0 on a first load), so the first
			// photo shows.
			String guid = extras.getString("com.zalralor.application.guid");
			// The loop does not break, so when guids repeat the last match wins.
			for (int i = 0; i < photos.size(); i++) {
				if (photos.get(i).getValue("guid").equals(guid)) {
					index = i;
				}
			}
			// With no photos nothing is shown and both buttons keep their initial state.
			if (!photos.isEmpty()) {
				show(index);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos_gallery);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		photo = (ThreadedImageView) findViewById(R.id.photo);
		caption = (TextView) findViewById(R.id.caption);
		previous = (Button) findViewById(R.id.previous);
		next = (Button) findViewById(R.id.next);
		ViewBuilder.button(previous, getString(R.string.previous), new Runnable() {
			public void run() {
				show(index - 1);
			}
		});
		ViewBuilder.button(next, getString(R.string.next), new Runnable() {
			public void run() {
				show(index + 1);
			}
		});

		// the adapter's code -2 stands for nearest first, any other for newest first
		int sortingType = extras.getInt("com.zalralor.application.sortingType") == -2
				? FanWallListAbstract.SORTING_BY_LOCATION : FanWallListAbstract.SORTING_BY_DATE;
		// forceRefresh is false, so when the opening screen fetched this same URL recently, Cache
		// answers from its copy.
		String url = confMan.getCommentsUrl(extras.getString("com.zalralor.application.commentType"),
				extras.getString("com.zalralor.application.itemId"), extras.getString("com.zalralor.application.parentId"), sortingType);
		Cache.getInstance().getFeed(url, context, false, "FanWall", this);
	}

	/**
	 * Needs photos loaded and 0 <= i < photos.size(), since photos.get throws otherwise; the
	 * button states set here keep prev and next inside that range.
	 */
	private void show(int i) {
		index = i;
		DataRow row = photos.get(i);
		photo.setImageUrl(row.getValue("photo"));
		ViewBuilder.bodyText(caption, row.getValue("comment"));
		// With three photos, index 0 disables previous and index 2 disables next; a single photo
		// disables both.
		previous.setEnabled(i > 0);
		next.setEnabled(i < photos.size() - 1);
	}

	/**
	 * Opens the gallery on the row's photo, over the photos of the row's list in the order of
	 * the adapter's code.
	 */
	static Intent intent(Context context, DataRow row, int sortingType) {
		Intent intent = new Intent(context, PhotosGallery.class);
		intent.putExtra("com.zalralor.application.guid", row.getValue("guid"));
		// The initiator is "FanWall" for every caller of intent.
		intent.putExtra("com.zalralor.application.initiator", "FanWall");
		intent.putExtra("com.zalralor.application.thisId", row.getValue("id"));
		intent.putExtra("com.zalralor.application.itemId", row.getValue("item_id"));
		intent.putExtra("com.zalralor.application.commentType", row.getValue("comment_type"));
		intent.putExtra("com.zalralor.application.parentId", row.getValue("parent_id"));
		// Passed as given; onCreate treats only -2 as nearest first.
		intent.putExtra("com.zalralor.application.sortingType", sortingType);
		return intent;
	}

	/**
	 * The comments that have a photo, in their order.
	 */
	static ArrayList<DataRow> photos(ArrayList<DataRow> comments) {
		// Order is kept, so positions here follow the feed's order.
		ArrayList<DataRow> photos = new ArrayList<DataRow>();
		for (DataRow row : comments) {
			// A row counts when its guid is non-empty; rows without a guid are dropped.
			if (!Utils.isEmpty(row.getValue("guid"))) {
				photos.add(row);
			}
		}
		return photos;
	}

	@Override
	public void onDataReady(Object data) {
		photos = photos(((CommentsDataModel) data).getCommentsDataRows());
		handler.post(photosReady);
	}
}
