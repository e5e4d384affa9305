/*
 * Callback for Cache.getFeed: each request calls exactly one of these methods, on Cache's worker
 * thread.
 */
package com.zalralor.cache;

/**
 * Receives a feed that Cache fetched, on Cache's thread.
 */
public interface FeedListener {

	void onDataReady(Object data);

	void onDataError(Exception exception);
}
