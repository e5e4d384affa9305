/*
 * Starts the barcode scanner app for a result. When the scanned text names the video, it opens
 * VideosPreview for it with initiator "unlock"; otherwise it shows a "not unlocked" toast. Either
 * way it finishes, so it never stays on screen.
 */
package com.zalralor.app_1912;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Unlocks the locked video (extra id) by a scan of its code with the barcode scanner app.
 * A scan names the video when its text is the id or ends with "/" or "=" and the id.
 */
public class QRLaunch extends Activity {

	private static final int SCAN_REQUEST = 1;

	private long videoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoId = getIntent().getLongExtra("com.zalralor.application.id", -1);
		// Only on a fresh start, so a recreated activity waits for the pending result instead of
		// launching a second scan.
		if (savedInstanceState == null) {
			try {
				startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), SCAN_REQUEST);
			} catch (ActivityNotFoundException e) {
				// Without a scanner app this takes the cancelled path: it shows the toast and
				// finishes.
				onActivityResult(SCAN_REQUEST, RESULT_CANCELED, null);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String text = resultCode == RESULT_OK && data != null ? data.getStringExtra("SCAN_RESULT") : null;
		// matches needs the whole text to fit: for id 123, "123", "abc/123" and "v=123" pass,
		// while "1234" and "123/x" fail.
		if (text != null && text.matches("(.*[/=])?" + videoId)) {
			Intent intent = new Intent(this, VideosPreview.class);
			intent.putExtra("com.zalralor.application.guid", String.valueOf(videoId));
			intent.putExtra("com.zalralor.application.initiator", "unlock");
			startActivity(intent);
		} else {
			Toast.makeText(this, R.string.video_not_unlocked, Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
