/*
 * Wraps Toast so callers can place it: the gravity is applied with zero offsets, and the resource
 * form resolves the string first and then delegates.
 */
package com.zalralor.views;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast at the given gravity.
 */
public class MoroToast {

	public static void makeText(Context context, int resId, int duration, int gravity) {
		makeText(context, context.getString(resId), duration, gravity);
	}

	public static void makeText(Context context, CharSequence text, int duration, int gravity) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}
}
