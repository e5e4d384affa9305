/*
 * Stand-in for Google's Maps add-on (com.google.android.maps), which no registry serves. It holds
 * only the members that the app calls; it draws no tiles. Compiled with the main code.
 */
package com.google.android.maps;

public abstract class Overlay {

	/**
	 * A tap on the map at the point; true when this overlay took it.
	 */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
