/*
 * Puts a pin on a Google map for each location and, on a tap, opens LocationsPreview for the row
 * kept beside that pin. addOverlay keeps two parallel lists, so a pin's index is also its row's
 * index. After populate, the framework reads the pins back through size and createItem.
 */
package com.zalralor.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.zalralor.app_1912.LocationsPreview;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

/**
 * The locations' pins, each with its row; a tap on a pin opens that location.
 */
public class LocationsMapItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private Context context;
	/**
	 * This list runs parallel to rows: index i in each list is the same location, which onTap
	 * relies on.
	 */
	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	private ArrayList<DataRow> rows = new ArrayList<DataRow>();

	public LocationsMapItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		context = mapView.getContext();
	}

	public void addOverlay(OverlayItem item, DataRow row) {
		items.add(item);
		rows.add(row);
		// populate makes the framework read the items again through size and createItem, so the
		// new pin shows.
		populate();
	}

	@Override
	protected OverlayItem createItem(int index) {
		return items.get(index);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	protected boolean onTap(int index) {
		Intent intent = new Intent(context, LocationsPreview.class);
		// The row's "id" is sent as the extra, or null when the row has none.
		intent.putExtra("com.zalralor.application.guid", rows.get(index).getValue("id"));
		context.startActivity(intent);
		return true;
	}
}
