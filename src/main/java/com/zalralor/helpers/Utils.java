/*
 * Small static helpers: a blank-string check, a title lookup, whether any activity can take an
 * intent, and the screen orientation.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;

public class Utils {

	public static boolean isEmpty(String value) {
		// A string of spaces only counts as empty, the same as null.
		return value == null || value.trim().length() == 0;
	}

	/**
	 * The configured title of a section, such as "FanWall".
	 */
	public static String getTitle(String key, Context context) {
		// Builds a new ConfigurationManager on each call, and a key with no configured title comes
		// back unchanged.
		return new ConfigurationManager(context).getTitle(key);
	}

	public static boolean isIntentAvailable(Context context, String action, Uri uri) {
		Intent intent = new Intent(action, uri);
		// Only activities that take the default category count, the same ones startActivity would
		// pick from.
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public static boolean isLandscapeMode(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
