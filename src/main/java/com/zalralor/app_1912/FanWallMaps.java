/*
 * Shows the fan wall comments that carry coordinates as map pins. On each resume it asks Cache for
 * the date-sorted top-level fan wall comments. onDataReady runs on Cache's thread, stores the rows
 * and posts commentsReady. That Runnable, on the UI thread, builds an overlay from the rows that
 * have both coordinates, replaces the map's overlays with it and moves to the first pin.
 */
package com.zalralor.app_1912;

import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractMapActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.map.LocationsMapItemizedOverlay;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

/**
 * FanWall's Map tab: the fan wall comments that carry a location, as pins.
 */
public class FanWallMaps extends AbstractMapActivity {

	private MapView mapView;
	/**
	 * Written on Cache's thread in onDataReady and read only in commentsReady, which runs after
	 * the post.
	 */
	private ArrayList<DataRow> comments;

	private Runnable commentsReady = new Runnable() {
		public void run() {
			LocationsMapItemizedOverlay overlay = new LocationsMapItemizedOverlay(getResources().getDrawable(R.drawable.map_pin), mapView) {
				// unlike a location's pin, a comment's opens nothing
				@Override
				protected boolean onTap(int index) {
					return false;
				}
			};
			for (DataRow row : comments) {
				// Rows that lack either coordinate are skipped, so a list with no located comments
				// gives an empty overlay and leaves the map where it was.
				if (!Utils.isEmpty(row.getValue("lat")) && !Utils.isEmpty(row.getValue("lon"))) {
					// GeoPoint takes microdegrees: a lat of 48.8566 becomes 48856600, and the int
					// cast drops any fraction beyond six decimal places.
					GeoPoint point = new GeoPoint((int) (Double.parseDouble(row.getValue("lat")) * 1e6),
							(int) (Double.parseDouble(row.getValue("lon")) * 1e6));
					overlay.addOverlay(new OverlayItem(point, row.getValue("nickname"), row.getValue("comment")), row);
				}
			}
			// Clearing first keeps repeated resumes from stacking one overlay on another.
			mapView.getOverlays().clear();
			mapView.getOverlays().add(overlay);
			if (overlay.size() > 0) {
				// Zoom level 9 on the first pin, which is the first located row in the feed's date
				// order.
				mapView.getController().setZoom(9);
				mapView.getController().animateTo(overlay.getItem(0).getPoint());
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locations_map);
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
	}

	/**
	 * The comments are read again on each resume, from the cache while it is fresh.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String url = confMan.getCommentsUrl(confMan.getCommentType("fanwall"), confMan.getBandId(), "0",
				FanWallListAbstract.SORTING_BY_DATE);
		// false lets Cache answer from its copy while it is younger than the default max age.
		Cache.getInstance().getFeed(url, context, false, "FanWall", this);
	}

	@Override
	public void onDataReady(Object data) {
		comments = ((CommentsDataModel) data).getCommentsDataRows();
		handler.post(commentsReady);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
