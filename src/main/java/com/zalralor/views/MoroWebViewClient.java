/*
 * Loads each clicked link in the same view and returns true, so the link is never handed to
 * another app.
 */
package com.zalralor.views;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the pages that a web view's links open inside that web view.
 */
public class MoroWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
