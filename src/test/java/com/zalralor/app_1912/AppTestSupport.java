/*
 * Gives each Robolectric test a running AppServer, points the app's server_url preference at it,
 * and registers the app's music stream with ShadowMediaPlayer so that playback can start. Tests
 * then drive the UI and call waitFor or settle. Both repeatedly idle the main looper and sleep in
 * 20 ms steps, so results that the app's background threads post back are run on the main thread.
 * screenText flattens a view tree, map pins included, into one string that assertions compare.
 */
package com.zalralor.app_1912;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.server.AppServer;
import com.zalralor.views.MediaPlayerLayout;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.LinkedHashSet;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the server stand-in, the app pointed at it, and waiting for the app's threads.
 * A test class that extends it has a fresh server for each test.
 */
public class AppTestSupport {

	protected AppServer server;

	@Before
	public void startServerForTest() {
		server = startServer();
	}

	@After
	public void stopServerAfterTest() {
		// MediaPlayerLayout.mediaStreamer is static, so it outlives this test's activities;
		// nulling it keeps the next test from starting with this test's player.
		server.stop();
		MediaPlayerLayout.mediaStreamer = null;
	}

	/**
	 * Starts a fresh server stand-in and points the app's "server_url" setting at it; the
	 * device can play the server's music stream.
	 */
	public static AppServer startServer() {
		AppServer server = AppServer.start();
		// server_url is written before the stream URL is read on the next line, so the read sees
		// this test's server.
		new PreferenceManager(RuntimeEnvironment.getApplication()).setStringPreference("server_url", server.baseUrl());
		String stream = new ConfigurationManager(RuntimeEnvironment.getApplication()).getMusicStreamUrl();
		// ShadowMediaPlayer rejects a data source that has no registered MediaInfo; this one lasts
		// 600000 ms and prepares with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(600000, 0));
		return server;
	}

	/**
	 * Runs the main looper until the condition holds; fails after ten seconds.
	 */
	public static void waitFor(BooleanSupplier condition) {
		// 10000 ms of real time is the limit, at most about 500 idle-and-sleep passes.
		if (!runUntil(condition, 10000)) {
			throw new AssertionError("timed out waiting");
		}
	}

	/**
	 * Runs the main looper, and the app's threads, for the time given.
	 */
	public static void settle(long millis) {
		// The condition is never true, so the loop always runs the full time and its false result
		// is dropped.
		runUntil(() -> false, millis);
	}

	private static boolean runUntil(BooleanSupplier condition, long millis) {
		// Wall-clock time is used so that real time passes for the app's threads; idle() only runs
		// main-looper tasks that are already due. The condition is checked after each idle, so
		// even a condition that already holds costs one idle.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure rather than being swallowed.
				throw new AssertionError(e);
			}
		}
		return false;
	}

	/**
	 * The texts of the shown views under root, one a line.
	 */
	public static String screenText(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// GONE and INVISIBLE views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, so the result has no blank lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof MapView) {
			// The LinkedHashSet drops repeated references to one overlay but keeps their order, so
			// each overlay's pins are listed once. Every overlay on the map must be an
			// ItemizedOverlay, or the cast throws ClassCastException.
			for (Overlay overlay : new LinkedHashSet<Overlay>(((MapView) view).getOverlays())) {
				for (int i = 0; i < ((ItemizedOverlay<?>) overlay).size(); i++) {
					sb.append("pin: ").append(((ItemizedOverlay<?>) overlay).getItem(i).getTitle()).append('\n');
				}
			}
		}
		// The walk is depth first: a view's own text and pins come before its children's.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
