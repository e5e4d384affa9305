/*
 * Registers itself for updates from both providers in the constructor and starts from the newer of
 * their last known fixes. After that, onLocationChanged replaces the fix with whatever arrives
 * from either provider. The field is volatile, so readers on other threads see the newest fix. The
 * manager keeps this listener until stopLocationUpdates is called.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The device's location: asks for updates from the GPS and network providers from the start,
 * and answers with the newest fix, or the providers' last known one; 0 before any.
 */
public class LocationHelper implements LocationListener {

	public static final String TAG = LocationHelper.class.getName();
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private LocationManager locationManager;
	private volatile Location location;

	public LocationHelper(Context context) {
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : PROVIDERS) {
			try {
				Location known = locationManager.getLastKnownLocation(provider);
				// The newer fix by time wins: a GPS fix at time 1000 and a network one at 2000
				// leave the network one.
				if (known != null && (location == null || known.getTime() > location.getTime())) {
					location = known;
				}
				// Asks for an update at most every 60 seconds or every 10 metres moved.
				locationManager.requestLocationUpdates(provider, 60000L, 10f, this);
			} catch (Exception e) {
				// no such provider, or no permission: that provider gives nothing
				Logger.logd(TAG, e.getMessage());
			}
		}
	}

	public double getLat() {
		return location == null ? 0 : location.getLatitude();
	}

	public double getLon() {
		return location == null ? 0 : location.getLongitude();
	}

	public void stopLocationUpdates() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		// A fix from either provider replaces the current one, even a less accurate one.
		location = newLocation;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
