/*
 * Stand-in for Google's Maps add-on (com.google.android.maps), which no registry serves. It holds
 * only the members that the app calls; it draws no tiles. Compiled with the main code.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A map without tiles: it keeps its centre, zoom and overlays, and hands a tap to the overlays
 * as the point under the finger.
 */
public class MapView extends FrameLayout {

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows no zoom controls, unlike the Maps add-on.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	/**
	 * A 256-pixel world at zoom 1, twice as wide at each level.
	 */
	int microdegreesPerPixel() {
		return Math.max(1, (int) (360e6 / (256L << zoom)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Drags do not pan this map; the Maps add-on's MapView pans on a drag.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		int scale = microdegreesPerPixel();
		GeoPoint point = new GeoPoint(center.getLatitudeE6() - (int) (event.getY() - getHeight() / 2) * scale,
				center.getLongitudeE6() + (int) (event.getX() - getWidth() / 2) * scale);
		for (Overlay overlay : overlays) {
			if (overlay.onTap(point, this)) {
				return true;
			}
		}
		return false;
	}
}
