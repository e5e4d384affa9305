/*
 * Stand-in for Google's Maps add-on (com.google.android.maps), which no registry serves. It holds
 * only the members that the app calls; it draws no tiles. Compiled with the main code.
 */
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(1, Math.min(21, zoomLevel));
		return mapView.zoom;
	}

	public void animateTo(GeoPoint point) {
		// Jumps at once, where the Maps add-on animates the map there.
		mapView.center = point;
	}
}
