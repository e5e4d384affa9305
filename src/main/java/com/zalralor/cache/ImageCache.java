/*
 * Keeps downloaded images as files in an images folder under the app's cache directory and hands
 * them back as bitmaps; a sibling livestream folder sits beside it. Each folder is created on
 * demand, and the clear methods empty a folder's files without removing the folder.
 */
package com.zalralor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloaded images, kept as files in the app's cache folder. The livestream folder beside it
 * holds the music stream's buffered data.
 */
public class ImageCache {

	public static final String TAG = ImageCache.class.getName();
	private static final ImageCache instance = new ImageCache();

	public static ImageCache getInstance() {
		return instance;
	}

	public static File getImageDir(Context context) {
		return folder(context, "images");
	}

	public static File getLivestreamDir(Context context) {
		return folder(context, "livestream");
	}

	private static File folder(Context context, String name) {
		File dir = new File(context.getCacheDir(), name);
		// mkdirs does nothing when the folder already exists, so every caller gets a folder that
		// is present.
		dir.mkdirs();
		return dir;
	}

	/**
	 * The image at the URL, downloaded on first use. Blocks, so it is called off the UI thread.
	 */
	public Bitmap getBitmap(Context context, String url) throws Exception {
		// The file is named by the URL's hash code in hex, so a given URL always maps to the same
		// file.
		File file = new File(getImageDir(context), Integer.toHexString(url.hashCode()));
		if (!file.exists()) {
			// Written to a .part file and renamed once it is complete, so an interrupted download
			// never leaves a file that exists() would take as finished.
			File part = new File(file.getPath() + ".part");
			try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buf = new byte[8192];
				// read returns -1 at end of stream; the loop also stops on 0.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			}
			part.renameTo(file);
		}
		// BitmapFactory returns null when the file cannot be decoded as an image.
		return BitmapFactory.decodeFile(file.getPath());
	}

	public void clearCache(Context context) {
		empty(getImageDir(context));
	}

	public void clearLivestreamCache(Context context) {
		empty(getLivestreamDir(context));
	}

	private static void empty(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Deletes only the folder's direct entries; a subfolder that is not empty stays.
				file.delete();
			}
		}
	}
}
