/*
 * Blocking HTTP calls made with Apache's DefaultHttpClient and reached through one lazily made
 * instance. The context passed to getInstance is not kept. GET and POST both go through execute,
 * which turns the response body into a String. postRequestGetInputStream wraps that String's UTF-8
 * bytes in a stream. Errors are logged and never thrown.
 */
package com.zalralor.helpers;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The app's requests to its server. Every call blocks, so callers run it off the UI thread; a
 * failed request, or an answer other than 2xx, gives null.
 */
public class HttpClient {

	public static final String TAG = HttpClient.class.getName();
	private static HttpClient instance;

	/**
	 * Synchronized so two threads can't both make the first instance.
	 */
	public static synchronized HttpClient getInstance(Context context) {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	public String makeHttpGetRequestGetString(String url) {
		return execute(new HttpGet(url));
	}

	public String postRequest(String url, List<NameValuePair> params) {
		try {
			HttpPost post = new HttpPost(url);
			// A form-encoded body, each pair written as name=value in UTF-8.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			return execute(post);
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
			return null;
		}
	}

	public InputStream postRequestGetInputStream(String url, List<NameValuePair> params) {
		String answer = postRequest(url, params);
		// The whole answer is already in memory, and the stream only replays it.
		return answer == null ? null : new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8));
	}

	private String execute(HttpUriRequest request) {
		// a client a request: the default client's single connection is not for several threads
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			// BasicResponseHandler throws for a status of 300 or more, and the catch turns that
			// into null.
			return client.execute(request, new BasicResponseHandler());
		} catch (Exception e) {
			Logger.loge(TAG, StringHelper.buildString(request.getURI().toString(), ": ", e.getMessage()));
			return null;
		} finally {
			// Runs on success and failure alike, so each request's connections are released.
			client.getConnectionManager().shutdown();
		}
	}
}
