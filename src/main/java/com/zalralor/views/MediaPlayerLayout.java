/*
 * Keeps the streamer in a static field, so every bar on any screen drives the same MediaPlayer,
 * and each bar only shows that player's state through reattach. Playback starts asynchronously:
 * play creates and prepares the player, and the prepared callback starts it. An error releases the
 * player and clears the field, so the next press builds a new one.
 */
package com.zalralor.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalralor.app_1912.R;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.ThemeManager;

/**
 * The band's music bar: a play/pause control over the one streamer of the app, which plays the
 * configured stream. The streamer starts by itself, once, when the settings ask for music at
 * start-up.
 */
public class MediaPlayerLayout extends LinearLayout {

	public static final String TAG = MediaPlayerLayout.class.getName();
	/**
	 * Null when no player exists or after an error; shared by all instances.
	 */
	public static MediaPlayer mediaStreamer;

	private final ConfigurationManager confMan;
	private final Button playButton;

	public MediaPlayerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		confMan = new ConfigurationManager(context);
		playButton = new Button(context);
		playButton.setId(R.id.music_button);
		playButton.setTextColor(ThemeManager.Button.textColor());
		playButton.setBackgroundDrawable(ThemeManager.getTabBackground());
		playButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mediaStreamer != null && mediaStreamer.isPlaying()) {
					mediaStreamer.pause();
				} else {
					play();
				}
				// The label is refreshed at once; after a first play it still reads Play until the
				// prepared callback calls reattach.
				reattach();
			}
		});
		addView(playButton);
		// Only when no streamer exists yet, so a screen built later doesn't restart a player the
		// user paused.
		if (mediaStreamer == null && confMan.isMusicAtStartUp()) {
			play();
		}
		reattach();
	}

	private void play() {
		try {
			if (mediaStreamer != null) {
				mediaStreamer.start();
				return;
			}
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(confMan.getMusicStreamUrl());
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer player) {
					player.start();
					// The label changes only here for a new player, since isPlaying stays false
					// while it prepares.
					reattach();
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer player, int what, int extra) {
					// The failed player is released and the field cleared, so the next play builds
					// a new player. Returning true marks the error as handled, so MediaPlayer
					// won't also call a completion listener.
					player.release();
					mediaStreamer = null;
					reattach();
					return true;
				}
			});
			// Stored before prepareAsync, so a second press while the player prepares reuses this
			// player instead of making another.
			mediaStreamer = player;
			player.prepareAsync();
		} catch (Exception e) {
			// still preparing, or the stream can't be had
			Logger.loge(TAG, e.getMessage());
		}
	}

	/**
	 * Shows the streamer's state on the control again, as when the screen comes back.
	 */
	public void reattach() {
		// Shows Pause only while the player plays, and Play otherwise, including while it prepares
		// and after an error.
		playButton.setText(mediaStreamer != null && mediaStreamer.isPlaying() ? R.string.pause : R.string.play);
	}
}
