/*
 * Shows a social profile page full screen in a WebView created in code, titled with the userName
 * extra or, when that is empty, the generic profile string. The page URL comes from confMan: by
 * userId and type when userId is non-empty, otherwise a Twitter address built from userName.
 */
package com.zalralor.app_1912;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroWebViewClient;
import com.zalralor.views.UtilityBar;

public class SocialProfile extends AbstractActivity {
	public static final String TAG = SocialProfile.class.getName();
    private String type;
    private String userId;
    private String userName;
    private WebView browser;
    private UtilityBar headerBar;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.full_web_view);
		
		userId = extras.getString("com.zalralor.application.userId");
		userName = extras.getString("com.zalralor.application.userName");
		type = extras.getString("com.zalralor.application.type");
		
		String title = getString(R.string.profile);
		
		if (!Utils.isEmpty(userName)) {
			title = userName;
		}
		
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(title);
		headerBar.configure(null, null, null);
		
		// The view is built in code and added to fill webview_wrapper, with JavaScript enabled for
		// the profile page.
		browser = new WebView(context);
		browser.setWebViewClient(new MoroWebViewClient());
        browser.getSettings().setJavaScriptEnabled(true);
        RelativeLayout webviewWrapper = (RelativeLayout) findViewById(R.id.webview_wrapper);
        webviewWrapper.addView(browser, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        
        // userId takes precedence over userName. If userId is empty and userName is null, nothing
        // is loaded and the page stays blank.
        if (!Utils.isEmpty(userId)) {
        	String url = confMan.getSocialAccountUrl(userId, type);
        	browser.loadUrl(url);
		} else if (userName != null) {
			browser.loadUrl(confMan.getTwitterAccountUrlByUsername(userName));
		}
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    
	    // The WebView created in onCreate is destroyed, and the field is cleared to drop the
	    // reference.
	    browser.destroy();
	    browser = null;
	}
}
