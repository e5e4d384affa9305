/*
 * Joins strings and reads whole streams.
 */
package com.zalralor.helpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringHelper {

	public static String buildString(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			// A null part is appended as the text "null".
			sb.append(part);
		}
		return sb.toString();
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String readStream(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// read gives -1 at the end of the stream, which ends the loop.
			for (int n; (n = is.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			// All the bytes are decoded at once, so a multi-byte character split across two reads
			// stays whole.
			return out.toString("UTF-8");
		} finally {
			is.close();
		}
	}
}
