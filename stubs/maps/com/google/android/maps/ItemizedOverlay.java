/*
 * Stand-in for Google's Maps add-on (com.google.android.maps), which no registry serves. It holds
 * only the members that the app calls; it draws no tiles. Compiled with the main code.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * Pins drawn with one marker; a tap within the marker's reach of a pin goes to onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int index);

	public abstract int size();

	/**
	 * Called once the items are all added; the stand-in asks for them when tapped.
	 */
	protected final void populate() {
	}

	/**
	 * Calls createItem on every lookup, unlike the Maps add-on, which returns items cached by
	 * populate.
	 */
	public final Item getItem(int position) {
		return createItem(position);
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		int reach = Math.max(defaultMarker.getIntrinsicWidth(), 1) * mapView.microdegreesPerPixel();
		for (int i = 0; i < size(); i++) {
			GeoPoint pin = createItem(i).getPoint();
			if (Math.abs(pin.getLatitudeE6() - point.getLatitudeE6()) <= reach
					&& Math.abs(pin.getLongitudeE6() - point.getLongitudeE6()) <= reach) {
				return onTap(i);
			}
		}
		return false;
	}
}
