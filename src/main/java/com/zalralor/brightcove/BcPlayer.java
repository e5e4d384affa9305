/*
 * Plays a Brightcove video in a full-screen VideoView. onCreate builds the media API URL from the
 * extras and fetches it on a worker thread. The answer's "url" field is posted back to the UI
 * thread, where play starts the stream or, when there is none, shows an error toast and closes.
 */
package com.zalralor.brightcove;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;
import android.widget.VideoView;

import com.zalralor.app_1912.R;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays a Brightcove video (extras videoId, APIToken) from the stream URL that Brightcove's media
 * API gives.
 */
public class BcPlayer extends AbstractActivity {

	public static final String TAG = BcPlayer.class.getName();

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoView = new VideoView(this);
		setContentView(videoView);
		final String url = confMan.getBrightcoveMediaUrl(extras.getLong("com.zalralor.application.videoId"),
				extras.getString("com.zalralor.application.APIToken"));
		// The request blocks, so it runs on its own thread; only play, posted to the handler,
		// touches the views.
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				final String stream = streamUrl(HttpClient.getInstance(context).makeHttpGetRequestGetString(url));
				handler.post(new Runnable() {
					public void run() {
						play(stream);
					}
				});
			}
		}, StringHelper.buildString(TAG, "->", "onCreate()")).start();
	}

	/**
	 * Null for no answer, for JSON that fails to parse or for a missing url field, so play treats
	 * every failure the same way.
	 */
	private static String streamUrl(String answer) {
		try {
			// The null fallback makes a missing "url" come back as null rather than an empty
			// string.
			return answer == null ? null : new JSONObject(answer).optString("url", null);
		} catch (JSONException e) {
			return null;
		}
	}

	private void play(String stream) {
		if (stream == null) {
			Toast.makeText(this, R.string.error_cannot_play_video, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		videoView.setVideoURI(Uri.parse(stream));
		videoView.start();
	}
}
