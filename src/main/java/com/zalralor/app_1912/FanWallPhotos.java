/*
 * Shows the fan wall's photo comments as a grid of 100-pixel thumbnails. On each resume it asks
 * Cache for the date-sorted top-level fan wall comments. onDataReady runs on Cache's thread,
 * filters the rows through PhotosGallery.photos and posts photosReady, which hands the list to the
 * adapter on the UI thread. A tap on a cell opens PhotosGallery on that photo.
 */
package com.zalralor.app_1912;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;

/**
 * FanWall's Photos tab: the thumbnails of the fan wall comments' photos, newest first; a photo
 * opens PhotosGallery on it.
 */
public class FanWallPhotos extends AbstractActivity {

	private PhotosAdapter adapter;
	private ArrayList<DataRow> photos;

	private Runnable photosReady = new Runnable() {
		public void run() {
			adapter.setPhotos(photos);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GridView grid = new GridView(context);
		// AUTO_FIT with a 100-pixel column width fits as many columns as the grid's width allows,
		// matching the 100x100 thumbnails.
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setColumnWidth(100);
		adapter = new PhotosAdapter(context);
		grid.setAdapter(adapter);
		// The adapter is also the click listener, so a tapped position is looked up in the same
		// items list that is displayed.
		grid.setOnItemClickListener(adapter);
		setContentView(grid);
	}

	/**
	 * The comments are read again on each resume, from the cache while it is fresh.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String url = confMan.getCommentsUrl(confMan.getCommentType("fanwall"), confMan.getBandId(), "0",
				FanWallListAbstract.SORTING_BY_DATE);
		Cache.getInstance().getFeed(url, context, false, "FanWall", this);
	}

	@Override
	public void onDataReady(Object data) {
		photos = PhotosGallery.photos(((CommentsDataModel) data).getCommentsDataRows());
		handler.post(photosReady);
	}

	private static class PhotosAdapter extends AbstractListAdapter {

		PhotosAdapter(Context context) {
			super(context);
		}

		void setPhotos(ArrayList<DataRow> photos) {
			// Takes the list itself rather than a copy, so the grid shows the list that
			// PhotosGallery.photos built.
			items = photos;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused, and init and the URL are applied again on every bind, so
			// it never keeps another row's image setting.
			ThreadedImageView view = convertView != null ? (ThreadedImageView) convertView : new ThreadedImageView(context);
			view.init(null, null, 100, 100);
			view.setImageUrl(items.get(position).getValue("thumbnail"));
			return view;
		}

		/**
		 * Opens the gallery as a row's thumbnail does, on the list's newest-first code.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// -3 is not -2, so PhotosGallery fetches newest first, which is the order this grid
			// shows.
			context.startActivity(PhotosGallery.intent(context, items.get(position), -3));
		}
	}
}
