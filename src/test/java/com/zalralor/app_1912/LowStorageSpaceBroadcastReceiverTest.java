/*
 * Checks that a storage-low broadcast empties both ImageCache directories. One new file goes into
 * each directory (createNewFile must return true, so neither file existed before), the broadcast
 * is sent through the application, and both listings must then be empty.
 */
package com.zalralor.app_1912;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zalralor.cache.ImageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LowStorageSpaceBroadcastReceiverTest {

	@Test
	public void lowStorageBroadcastEmptiesTheImageAndLivestreamCaches() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(new File(ImageCache.getImageDir(app), "cached").createNewFile());
		assertTrue(new File(ImageCache.getLivestreamDir(app), "buffer").createNewFile());

		app.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
		// The receiver is delivered on the main looper, so the looper is drained before the
		// directories are listed.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, ImageCache.getImageDir(app).list().length);
		assertEquals(0, ImageCache.getLivestreamDir(app).list().length);
	}
}
