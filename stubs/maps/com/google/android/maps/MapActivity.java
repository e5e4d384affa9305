/*
 * Stand-in for Google's Maps add-on (com.google.android.maps), which no registry serves. It holds
 * only the members that the app calls; it draws no tiles. Compiled with the main code.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
