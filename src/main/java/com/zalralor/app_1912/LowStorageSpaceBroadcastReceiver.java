/*
 * On any broadcast it receives, frees space by clearing the image cache and then the livestream
 * cache and requesting garbage collection. An exception logs only its message and stops the
 * remaining steps.
 */
package com.zalralor.app_1912;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalralor.cache.ImageCache;
import com.zalralor.helpers.Logger;

public class LowStorageSpaceBroadcastReceiver extends BroadcastReceiver {
	public static final String TAG = LowStorageSpaceBroadcastReceiver.class.getName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {			
			ImageCache.getInstance().clearCache(context);
			// Skipped when the first clear throws, since both calls share one try block.
			ImageCache.getInstance().clearLivestreamCache(context);
			System.gc();

		} catch (Exception e) {
			Logger.logd(TAG, e.getMessage());
		}
	}
}
