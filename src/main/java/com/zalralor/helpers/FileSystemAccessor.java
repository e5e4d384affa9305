/*
 * Reads and writes Java-serialized objects in the app's private files through one shared instance.
 * Both methods are synchronized on it, so a read never overlaps a write from another thread. Each
 * call opens and closes its own stream.
 */
package com.zalralor.helpers;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serialized objects in the app's private files.
 */
public class FileSystemAccessor {

	public static final String TAG = FileSystemAccessor.class.getName();
	private static final FileSystemAccessor instance = new FileSystemAccessor();

	public static FileSystemAccessor getInstance() {
		return instance;
	}

	/**
	 * Null when the file is missing or can't be read.
	 */
	public synchronized Object getReadFileToObject(Context context, String fileName) {
		// Any failure, such as a missing file or stored bytes that no longer match their class,
		// gives null. Callers treat null as nothing saved.
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	public synchronized void putObjectToFile(Context context, String fileName, Object object) {
		// MODE_PRIVATE replaces the whole file. A failed write is only logged, and the caller is
		// not told.
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
			out.writeObject(object);
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		}
	}
}
