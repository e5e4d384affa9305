/*
 * Wraps the default SharedPreferences of the given context. Each setter commits synchronously, so
 * the value is stored before the call returns.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, in the default shared preferences.
 */
public class PreferenceManager {

	private SharedPreferences prefs;

	public PreferenceManager(Context context) {
		prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean getBooleanPreference(String key) {
		// A key that was never set reads as false.
		return prefs.getBoolean(key, false);
	}

	public void setBooleanPreference(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public String getStringPreference(String key) {
		// A key that was never set reads as null, which is what getDeviceId takes to mean no id
		// yet.
		return prefs.getString(key, null);
	}

	public void setStringPreference(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
}
