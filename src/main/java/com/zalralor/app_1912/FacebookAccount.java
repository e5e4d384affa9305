/*
 * Logs the user in through Facebook's web login shown in a WebView, then has the app's server
 * confirm the result. onCreate loads the configured login URL. WebViewClientImpl toggles progress
 * on page events. For a page of the app's server, it parses session and uid from the URL into
 * preferences and clears WebView cookies. loginFacebook then fetches the verify URL for the stored
 * uid on a background thread and posts facebookLoginReady, which either finishes the screen or
 * wipes the stored login.
 */
package com.zalralor.app_1912;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.views.UtilityBar;

import java.net.URLDecoder;
import java.util.StringTokenizer;

/**
 * Login screen that loads the Facebook login page in a WebView. Once a URL of the app's server
 * yields a session and uid, it verifies them with the server and finishes with result code 106.
 */
public class FacebookAccount extends AbstractActivity {

	public static final String TAG = FacebookAccount.class.getName();
 
	private WebView webView;
	private RelativeLayout progress;
	private UtilityBar headerBar;
	private PreferenceManager prefMan;
	/**
	 * Written by the loginFacebook thread and read by facebookLoginReady after the handler post;
	 * null and any text other than "true" count as a failed login.
	 */
	private String facebookLoginResult;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.full_web_view);
		
		prefMan = new PreferenceManager(context);
		
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(getString(R.string.facebook));
		headerBar.configure(null, null, null);
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		webView = new WebView(context);
	    WebSettings webSettings = webView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setSavePassword(false);
	    webView.setWebViewClient(new WebViewClientImpl());
	    
	    webView.loadUrl(confMan.getFacebookLoginUrl());
	    webView.requestFocus();

	    RelativeLayout webviewWrapper = (RelativeLayout) findViewById(R.id.webview_wrapper);
	    LayoutParams fp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    webviewWrapper.addView(webView, fp);
	    
	    // Progress stays shown until onPageFinished sees a URL containing "m.facebook" or
	    // facebookLoginReady hides it.
	    headerBar.setProgressVisibility(View.VISIBLE);
	    progress.setVisibility(View.VISIBLE);
	}
	
	private final class WebViewClientImpl extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView follow every link and redirect itself, so each hop,
			// including the one to the app's server, reaches onPageStarted.
			return false;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (url.contains("https://www.facebook.com/login.php")
					|| url.contains("http://app-services.example/services/fbandroid/facebookSession")) {
				headerBar.setProgressVisibility(View.VISIBLE);
				progress.setVisibility(View.VISIBLE);
			}
			// didLogin stores the session, the uid and the logged-in flag as a side effect, so it
			// runs only for pages of the app's own server.
			if (url.startsWith(confMan.getServerUrl()) && didLogin(url)) {
				// Login data is captured by now, so clearing cookies keeps a later WebView login
				// from reusing this Facebook session; a failure here is only logged.
				try {
			         CookieManager.getInstance().removeAllCookie();
			         CookieManager.getInstance().removeSessionCookie();
				} catch (Exception e) {
					Logger.logd(TAG, "Unable to remove FB webView cookies");
				}
				if (prefMan.getBooleanPreference("isLoggedInFacebook")) {
					loginFacebook();
				}
			}
		}
		
		/**
		 * Decodes the URL, splits it on commas and reads each JSON-like piece. For a piece
		 * containing session_key, the value runs from after the first :" to before the last
		 * character. For one containing uid, it runs from after the first colon to before the last
		 * character, with quotes removed. Example: "session_key":"abc" gives abc and "uid":"42"}
		 * gives 42. Later matches overwrite earlier ones, and nothing is stored unless both values
		 * are non-empty.
		 */
		public boolean didLogin(String url) {
			url = URLDecoder.decode(url);
			String session = null;
			String uid = null;
			StringTokenizer st = new StringTokenizer(url, ",");
			while (st.hasMoreTokens()) {
				String current = st.nextToken();
				if (current.contains("session_key")) {
					int start = current.indexOf(":\"")+2;
					session = current.substring(start, current.length()-1);
				}
				if (current.contains("uid")) {
					int start = current.indexOf(":")+1;
					uid = current.substring(start, current.length()-1).replace("\"", "");
				}
			}
			if (Utils.isEmpty(session) || Utils.isEmpty(uid)) {
				return false;
			}
			else {
				prefMan.setBooleanPreference("isLoggedInFacebook", true);
				prefMan.setStringPreference("fbsession", session);
				prefMan.setStringPreference("fbuid", uid);
				return true;
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Pages whose URL lacks "m.facebook", such as the server callback, leave progress
			// shown for facebookLoginReady to hide.
			if (url.contains("m.facebook")){
				headerBar.setProgressVisibility(View.GONE);
				progress.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Runs on the UI thread after the verify request. Any answer but "true" drops the stored
	 * login and keeps the screen open.
	 */
	private Runnable facebookLoginReady = new Runnable () {
		
		@Override
		public void run() {
			headerBar.setProgressVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			if (facebookLoginResult != null && facebookLoginResult.equals("true")) {
				Toast.makeText(context, R.string.logged_in_msg, Toast.LENGTH_LONG).show();
				setResult(106, getIntent());
				finish();
			}
			else {
				prefMan.setBooleanPreference("isLoggedInFacebook", false);
				prefMan.setStringPreference("fbsession", "");
				prefMan.setStringPreference("fbuid", "");
				Toast.makeText(context, R.string.error_msg_incorrect_username_pass, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Runs only after didLogin has stored the uid that the verify URL is built from. The request
	 * runs on a named ThreadFactory thread, and posting to handler brings the result back to the
	 * UI thread, where facebookLoginReady may touch views.
	 */
	private void loginFacebook() {
		   Thread t = ThreadFactory.newThread(new Runnable() {

			@Override
			public void run() {
				HttpClient client = HttpClient.getInstance(context);
				String url = confMan.getFacebookVerifyUrl(prefMan.getStringPreference("fbuid"));
				facebookLoginResult = client.makeHttpGetRequestGetString(url);
				handler.post(facebookLoginReady);
			}
			  
		      }, StringHelper.buildString (TAG, "->", "loginFacebook()"));
		    t.start();
	}

}
