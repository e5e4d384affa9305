/*
 * Fetches feeds by URL on a new thread for each request and parses them into the model that the
 * type string picks. Parsed models are kept in memory by URL together with their fetch time. A
 * later request within maxAge gets the kept model unless it forces a refresh. Results and failures
 * both reach the caller's FeedListener on that worker thread, so callers post to their own UI
 * thread.
 */
package com.zalralor.cache;

import android.content.Context;

import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.StringHelper;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.models.FriendsDataModel;
import com.zalralor.models.LocationsDataModel;
import com.zalralor.models.VideosDataModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's feeds, fetched off the UI thread, parsed into the model that their type names and
 * kept in memory for their max age.
 */
public class Cache {

	public static final String TAG = Cache.class.getName();
	/**
	 * Five minutes, in milliseconds.
	 */
	public static final long DEFAULT_MAX_AGE = 300000L;

	private static final Cache instance = new Cache();
	/**
	 * Maps a URL to {fetch time in ms as a Long, model}; every read and write holds its lock,
	 * since requests run on separate threads.
	 */
	private final Map<String, Object[]> feeds = new HashMap<String, Object[]>();

	public static Cache getInstance() {
		return instance;
	}

	public void getFeed(String url, Context context, boolean forceRefresh, String type, FeedListener listener) {
		getFeed(url, context, forceRefresh, type, listener, DEFAULT_MAX_AGE);
	}

	/**
	 * Answers through the listener, from the kept model when it is younger than maxAge and no
	 * refresh is forced, else from the server.
	 */
	public void getFeed(final String url, final Context context, final boolean forceRefresh, final String type,
			final FeedListener listener, final long maxAge) {
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				Object model;
				try {
					// A forced refresh skips the lookup but still stores the new model, so later
					// requests that don't force a refresh get it.
					model = forceRefresh ? null : kept(url, maxAge);
					if (model == null) {
						String json = HttpClient.getInstance(context).makeHttpGetRequestGetString(url);
						if (json == null) {
							// A null answer becomes an error, so onDataReady never receives a null
							// model from a fetch.
							throw new IOException(StringHelper.buildString("No answer from ", url));
						}
						model = parse(type, json);
						synchronized (feeds) {
							// Stored only after a successful parse, so a failed fetch leaves any
							// older entry in place.
							feeds.put(url, new Object[] { System.currentTimeMillis(), model });
						}
					}
				} catch (Exception e) {
					// Any failure, including an unknown type or a parse error, goes to
					// onDataError, and onDataReady is skipped.
					listener.onDataError(e);
					return;
				}
				// Outside the try, so an exception thrown by the listener itself is not turned
				// into an onDataError call.
				listener.onDataReady(model);
			}
		}, StringHelper.buildString(TAG, "->", "getFeed()")).start();
	}

	/**
	 * Every request for the URL gets the same kept model object while it is fresh.
	 */
	private Object kept(String url, long maxAge) {
		synchronized (feeds) {
			Object[] entry = feeds.get(url);
			// Example: with maxAge 300000 and a model stored at time t, a read at t+299999 returns
			// it; at t+300000 it counts as stale and is fetched again.
			if (entry != null && System.currentTimeMillis() - (Long) entry[0] < maxAge) {
				return entry[1];
			}
			return null;
		}
	}

	private static Object parse(String type, String json) throws Exception {
		if ("FanWall".equals(type)) {
			return new CommentsDataModel(json);
		} else if ("Friends".equals(type)) {
			return new FriendsDataModel(json);
		} else if ("Locations".equals(type)) {
			return new LocationsDataModel(json);
		} else if ("Videos".equals(type)) {
			return new VideosDataModel(json);
		}
		throw new IllegalArgumentException(StringHelper.buildString("Unknown feed type ", type));
	}
}
