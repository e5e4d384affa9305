/*
 * Log wrappers that turn a null message into the text "null" before logging.
 */
package com.zalralor.helpers;

import android.util.Log;

public class Logger {

	public static void logd(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void loge(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}
}
