/*
 * Start-up and background code shared by the four abstract screens. init must run before anything
 * reads ThemeManager, because it hands the theme its settings. initBackground does nothing for an
 * empty URL. Otherwise a daemon thread fetches the bitmap through ImageCache and posts the drawing
 * back through the screen's main-looper handler.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;

import com.zalralor.app_1912.R;
import com.zalralor.cache.ImageCache;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;

/**
 * What the four abstract screens share: their start and their background image.
 */
class ScreenHelper {

	static final String TAG = ScreenHelper.class.getName();

	/**
	 * The screen's settings, with the theme made from them.
	 */
	static ConfigurationManager init(Activity activity) {
		ConfigurationManager confMan = new ConfigurationManager(activity);
		ThemeManager.init(activity, confMan);
		return confMan;
	}

	/**
	 * Loads the image off the UI thread and shows it as the window's background, behind a
	 * see-through window_container.
	 */
	static void initBackground(final Activity activity, final Handler handler, final String url) {
		if (Utils.isEmpty(url)) {
			return;
		}
		// The thread is named after the class and method, so it can be picked out in a thread
		// list.
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				try {
					// This fetch blocks, which is why it runs here and not on the UI thread.
					final Bitmap bitmap = ImageCache.getInstance().getBitmap(activity, url);
					// Window and view changes have to happen on the UI thread, so the result goes
					// through the handler.
					handler.post(new Runnable() {
						public void run() {
							activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
							View container = activity.findViewById(R.id.window_container);
							// A screen without a window_container shows the image uncovered.
							if (container != null) {
								// The container is laid over the image in the window colour at
								// alpha 170 of 255, so the image shows through.
								container.setBackgroundDrawable(ThemeManager.getSemiTransparentDrawable(ThemeManager.getWindowColor()));
							}
						}
					});
				} catch (Exception e) {
					// Any failure is only logged with its URL, and the window keeps its earlier
					// background.
					Logger.logd(TAG, StringHelper.buildString(url, ": ", e.getMessage()));
				}
			}
		}, StringHelper.buildString(TAG, "->", "initBackground()")).start();
	}
}
