/*
 * Lets the user sign in to or out of one social account, chosen by the accountType extra:
 * Facebook, Foursquare or Twitter. onCreate reads the stored logged-in flag for that account and
 * wires the submit button either to a logout method or to a login method that reads the username
 * and password fields. Each login or logout method runs its network request on a worker thread,
 * stores the server reply in a result field and posts a matching Runnable to handler. That
 * Runnable updates preferences, shows a toast, sets a result code and finishes the activity on
 * success. A Facebook user who is not logged in is sent straight to FacebookAccount instead.
 */
package com.zalralor.app_1912;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.userActions.OnUserActionLogin;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * 
 * Screen for logging in and out of social network accounts
 *
 */
public class SocialAccounts extends AbstractActivity {
	public static final String TAG = SocialAccounts.class.getName();
    /**
     * Trimmed form values set by the submit click listener before loginTwitter or loginFoursquare
     * starts its thread. The worker thread sends them, and the result Runnable writes them to
     * preferences, so they must be set first.
     */
    private String username;
    private String password;
    private String accountType;
    
    private OnUserActionLogin loginCallback;
    private PreferenceManager prefMan;
    /**
     * Server replies written on a worker thread and read by the matching result Runnable once
     * handler runs it. A null value means no reply was obtained, and the Runnable treats it as
     * failure.
     */
    private String twitterLoginResult;
    private String twitterResetResult;
    private String foursquareLoginResult;
    private String foursquareResetResult;
    private String facebookResetResult;
    
    private Button submitBtn;
    private Button checkinBtn;
    private UtilityBar headerBar;
    private TextView usernameLabel;
    private TextView passwordLabel;
    private LinearLayout socialForm;
    private TextView screenMessage;
    private ImageView icon;
    private RelativeLayout windowContainer;
    private RelativeLayout fbWrapper;
    private ScrollView scrollView;
    private WebView webView;
	
    public static final String FACEBOOK = "facebook";
    public static final String TWITTER = "twitter";
    public static final String FOURSQUARE = "foursquare";
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.social_accounts);
		
		prefMan = new PreferenceManager(context);
		
		windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		ViewBuilder.windowBackground(windowContainer);
		super.initBackground();
		
		fbWrapper = (RelativeLayout) findViewById(R.id.fb_wrapper);
		fbWrapper.setVisibility(View.GONE);
		
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		if (hasCustomBgImage()) {
            scrollView.setBackgroundDrawable(ThemeManager.getSemiTransparentDrawable(
                    confMan.getListColorOdd()));
        }
		
		// Picks which branch below sets up the screen. A missing or unknown value matches none of
		// the three constants, so the submit button gets no click listener.
		accountType = extras.getString("com.zalralor.application.accountType");
		
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		icon = (ImageView) findViewById(R.id.icon);
		
		submitBtn = (Button) findViewById(R.id.submit_button);
		ViewBuilder.button(submitBtn, getString(R.string.login_btn), null);
		screenMessage = (TextView) findViewById(R.id.message);
		socialForm = (LinearLayout) findViewById(R.id.social_form);
		
		passwordLabel = (TextView) findViewById(R.id.password_label_text);
        ViewBuilder.titleText(passwordLabel, getString(R.string.password));
        
        usernameLabel = (TextView) findViewById(R.id.username_label_text);
        ViewBuilder.titleText(usernameLabel, getString(R.string.username));
		
		// For Facebook the username and password form is hidden in both cases, because this screen
		// never logs in to Facebook itself.
		if (FACEBOOK.equals(accountType)) {
		    socialForm.setVisibility(View.GONE);
		    headerBar.setHeaderTitle(getString(R.string.facebook));
		    icon.setImageDrawable(getResources().getDrawable(R.drawable.facebookicon_large));
		    // Only a stored logged-in flag shows the logout and check-in buttons here.
		    if (prefMan.getBooleanPreference("isLoggedInFacebook")) {
                submitBtn.setText(getString(R.string.logout_btn));
                
                checkinBtn = (Button) findViewById(R.id.checkin_btn);
                ViewBuilder.button(checkinBtn, getString(R.string.check_in), null);
                checkinBtn.setVisibility(View.VISIBLE);
                screenMessage.setText(getString(R.string.loggedin_foursquare));
                // Opens VenueList with the account type, so the venue list knows which network the
                // check-in is for.
                checkinBtn.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(context, VenueList.class);
                        intent.putExtra("com.zalralor.application.type", FACEBOOK);
                        startActivity(intent);
                    }
                });
                
                submitBtn.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // The progress indicator is posted to the UI thread before the logout
                        // worker thread is started.
                        handler.post(showProgress);
                        logoutFacebook();
                    }
                });
            } else {
                // When not logged in, this screen is replaced by FacebookAccount. finish() only
                // schedules the teardown, so startActivity on the next line still runs.
                Intent intent = new Intent(context, FacebookAccount.class);
                finish();
                startActivity(intent);
            }
		    
		} else if (FOURSQUARE.equals(accountType)) {
		    headerBar.setHeaderTitle(getString(R.string.foursquare));
		    icon.setImageDrawable(getResources().getDrawable(R.drawable.foursquareicon_large));
		    // When logged in, the form is hidden and the button becomes logout, with a check-in
		    // button. Otherwise the form stays visible for a login.
		    if (prefMan.getBooleanPreference("isLoggedInFoursquare")) {
		        socialForm.setVisibility(View.GONE);
		        submitBtn.setText(getString(R.string.logout_btn));
		        
		        checkinBtn = (Button) findViewById(R.id.checkin_btn);
		        ViewBuilder.button(checkinBtn, getString(R.string.check_in), null);
		        checkinBtn.setVisibility(View.VISIBLE);
		        screenMessage.setText(getString(R.string.loggedin_foursquare));
		        checkinBtn.setOnClickListener(new OnClickListener() {
		            public void onClick(View v) {
                        Intent intent = new Intent(context, VenueList.class);
                        intent.putExtra("com.zalralor.application.type", FOURSQUARE);
                        startActivity(intent);
                    }
		        });
		        
		        submitBtn.setOnClickListener(new OnClickListener() {
		            public void onClick(View v) {
		                logoutFoursquare();
		            }
		        });
		    } else {
		        submitBtn.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        EditText usernameTxt = (EditText) findViewById(R.id.username_edit);
                        EditText passTxt = (EditText) findViewById(R.id.password_edit);
                        
                        username = usernameTxt.getText().toString().trim();
                        password = passTxt.getText().toString().trim();
                        // Both fields must be non-empty after trimming, otherwise the click does
                        // nothing and shows no message. For example, a password of only spaces
                        // trims to "" and is ignored.
                        if (username.length() > 0 && password.length() > 0) {
                            loginFoursquare();
                        }
                    }
                });
		    }
		} else if (TWITTER.equals(accountType)) {
		    headerBar.setHeaderTitle(getString(R.string.twitter));
		    icon.setImageDrawable(getResources().getDrawable(R.drawable.twittericon_large));
		    if (prefMan.getBooleanPreference("isLoggedInTwitter")) {
		        socialForm.setVisibility(View.GONE);
		        submitBtn.setText(getString(R.string.logout_btn));
		        submitBtn.setOnClickListener(new OnClickListener() {
    	            public void onClick(View v) {
    	                // The indicator is hidden again by twitterLogoutResultReady on both
    	                // success and failure.
    	                headerBar.setProgressVisibility(View.VISIBLE);
    	                logoutTwitter();
    	            }
    	        });
		    } else {
    	        submitBtn.setOnClickListener(new OnClickListener() {
    	            public void onClick(View v) {
    	                EditText usernameTxt = (EditText) findViewById(R.id.username_edit);
    	                EditText passTxt = (EditText) findViewById(R.id.password_edit);
    	                
    	                username = usernameTxt.getText().toString().trim();
    	                password = passTxt.getText().toString().trim();
    	                if (username.length() > 0 && password.length() > 0) {
    	                    // Progress is shown only once the input passes the non-empty check.
    	                    // twitterLoginResultReady hides it on either outcome.
    	                    headerBar.setProgressVisibility(View.VISIBLE);
    	                    loginTwitter();
    	                }
    	            }
    	        });
		    }
		}
		// Runs for every account type, after the branch above has set the header title.
		headerBar.configure(null, null, null);
	}
    
    @Override
    protected String getBackgroundImageUrl() {
        return confMan.getTopuserBackgroundUrl();
    }

    /**
     * The listener is told about Twitter login, Twitter logout and Foursquare logout. It stays
     * null unless this is called, and every use checks for null.
     */
    public void setUserLoginListener(OnUserActionLogin listener) {
		loginCallback = listener;
	}
	
	/**
	 * Log into Twitter through the comments server.
	 */
	private void loginTwitter() {
		// Sends the credentials as the form fields username and password off the UI thread, then
		// hands the reply to twitterLoginResultReady. Only the exact reply "true" counts as
		// success there.
		Runnable loginTwitterRunnable = new Runnable() {
	    	
	    	public void run() {
	        	HttpClient httpClient = HttpClient.getInstance(context);
	        	String url = confMan.getCommentsLoginTwitterUrl("false", "false");
	        	
	    		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    		nameValuePairs.add(new BasicNameValuePair("username", username));
		        nameValuePairs.add(new BasicNameValuePair("password", password));
		        
	        	twitterLoginResult = httpClient.postRequest(url, nameValuePairs);
	        	
	        	handler.post(twitterLoginResultReady);
	        }
	    };
	    // The thread name is TAG joined with "->" and the method name, so each worker thread can
	    // be identified by the call that started it.
	    ThreadFactory.newThread(loginTwitterRunnable, StringHelper.buildString(TAG, "->", "loginTwitter()")).start();
	}

	/**
	 * Log out of the Twitter server.
	 */
	private void logoutTwitter() {
		Runnable logoutTwitterRunnable = new Runnable() {
	    	
	    	public void run() {
	    		// The stored flag and credentials are cleared before the reset request is sent.
	    		// They are gone even if the request fails and the error toast is shown.
	    		prefMan.setBooleanPreference("isLoggedInTwitter", false);
	    		prefMan.setStringPreference("twitter_username", "");
				prefMan.setStringPreference("twitter_pass", "");
	    		
	    		HttpClient httpClient = HttpClient.getInstance(context);
	    		String url =  confMan.getCommentsLoginResetTwitterUrl();
	    		// The reset is a plain GET to the configured URL. twitterLogoutResultReady checks
	    		// the reply for the exact string "true".
	    		twitterResetResult = httpClient.makeHttpGetRequestGetString(url);
	    		
	    		handler.post(twitterLogoutResultReady);
	        }
	    };
	    ThreadFactory.newThread(logoutTwitterRunnable, StringHelper.buildString(TAG, "->", "logoutTwitter()")).start();
	}
	
	/**
	 * Log into Foursquare through the verification server.
	 */
	private void loginFoursquare() {
		Runnable loginFoursquareRunnable = new Runnable() {
	    	
	    	public void run() {
	        	HttpClient httpClient = HttpClient.getInstance(context);
	        	// Same flow as loginTwitter, but against the Foursquare verify URL. No progress
	        	// indicator is shown for this request.
	        	String url = confMan.getFoursquareVerifyUrl("false", "false");
	        	
	    		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    		nameValuePairs.add(new BasicNameValuePair("username", username));
		        nameValuePairs.add(new BasicNameValuePair("password", password));
		        
		        foursquareLoginResult = httpClient.postRequest(url, nameValuePairs);

	        	handler.post(foursquareLoginResultReady);
	        }
	    };
	    ThreadFactory.newThread(loginFoursquareRunnable, StringHelper.buildString(TAG, "->", "loginFoursquare()")).start();
	}

	/**
	 * Log out of the Foursquare server.
	 */
	private void logoutFoursquare() {
		Runnable logoutFoursquareRunnable = new Runnable() {
	    	
	    	public void run() {
	    		// As in logoutTwitter, local login state is cleared first, whatever the server
	    		// answers.
	    		prefMan.setBooleanPreference("isLoggedInFoursquare", false);
	    		prefMan.setStringPreference("foursquare_username", "");
	    		prefMan.setStringPreference("foursquare_pass", "");
	    		
	    		HttpClient httpClient = HttpClient.getInstance(context);
	    		String url = confMan.getFoursquareResetUrl();
	    		foursquareResetResult = httpClient.makeHttpGetRequestGetString(url);

	    		handler.post(foursquareLogoutResultReady);
	        }
	    };
	    ThreadFactory.newThread(logoutFoursquareRunnable, StringHelper.buildString(TAG, "->", "logoutFoursquare()")).start();
	}
	
	/**
	 * Runnable to handle the end of the facebook logout process.
	 */
	private Runnable facebookLogoutReady = new Runnable() {
    	
    	public void run() {
    		// Success here only needs facebookResetResult to be non-null. logoutFacebook sets it
    		// to "true" before posting this Runnable. On success the Facebook flag, session and
    		// uid are cleared and the caller gets result code 107.
    		if (facebookResetResult != null) {
    			prefMan.setBooleanPreference("isLoggedInFacebook", false);
				prefMan.setStringPreference("fbsession", "");
				prefMan.setStringPreference("fbuid", "");
				
    			Toast.makeText(context, R.string.logged_out_msg, Toast.LENGTH_SHORT).show();

    			setResult(107, getIntent());
    			finish();
    		} else {
    			Toast.makeText(context, R.string.logged_out_error, Toast.LENGTH_SHORT).show();
    		}
        }
    };
	
    /**
	 * Runnable to handle the end of the twitter login process.
	 */
	private Runnable twitterLoginResultReady = new Runnable() {
    	
    	public void run() {
    		// Hidden first so the indicator goes away on both success and failure.
    		headerBar.setProgressVisibility(View.GONE);
    		
    		// Only the exact reply "true" stores the flag and credentials, tells the listener with
    		// deviceId and returns code 103. Any other reply, including null, keeps the screen
    		// open with an error toast so the user can try again.
    		if (twitterLoginResult != null && twitterLoginResult.equals("true")) {
    			prefMan.setBooleanPreference("isLoggedInTwitter", true);
    			prefMan.setStringPreference("twitter_username", username);
    			prefMan.setStringPreference("twitter_pass", password);
    			
    			Toast.makeText(context, R.string.logged_in_msg, Toast.LENGTH_LONG).show();
    			
    			if (loginCallback != null)
        			loginCallback.onUserLoginSuccessfully(deviceId);
    			
    			setResult(103, getIntent());
    			finish();
    		} else {
    			Toast.makeText(context, R.string.error_msg_incorrect_username_pass, Toast.LENGTH_LONG).show();
    		}
        }
    };
    
    /**
	 * Runnable to handle the end of the twitter logout process.
	 */
	private Runnable twitterLogoutResultReady = new Runnable() {
    	
    	public void run() {
    		headerBar.setProgressVisibility(View.GONE);
    		
    		// Code 104 marks a Twitter logout. Preferences were already cleared by logoutTwitter,
    		// so nothing is written here.
    		if (twitterResetResult != null && twitterResetResult.equals("true")) {
    			Toast.makeText(context, R.string.logged_out_msg, Toast.LENGTH_SHORT).show();
    			
    			if (loginCallback != null)
        			loginCallback.onUserLogoutSuccessfully(deviceId);
    			
    			setResult(104, getIntent());
    			finish();
    		} else {
    			Toast.makeText(context, R.string.logged_out_error, Toast.LENGTH_SHORT).show();
    		}
        }
    };
    
    /**
	 * Runnable to handle the end of the foursquare login process.
	 */
	private Runnable foursquareLoginResultReady = new Runnable() {
    	
    	public void run() {
    		// A successful Foursquare login stores the flag and credentials and returns code 109.
    		// Unlike Twitter login, the listener is not told.
    		if (foursquareLoginResult != null && foursquareLoginResult.equals("true")) {
    			prefMan.setBooleanPreference("isLoggedInFoursquare", true);
    			prefMan.setStringPreference("foursquare_username", username);
    			prefMan.setStringPreference("foursquare_pass", password);
    			
    			Toast.makeText(context, R.string.logged_in_msg, Toast.LENGTH_LONG).show();

    			setResult(109, getIntent());
    			finish();
    		} else {
    			Toast.makeText(context, R.string.error_msg_incorrect_username_pass, Toast.LENGTH_LONG).show();
    		}
        }
    };
    
    /**
	 * Runnable to handle the end of the foursquare logout process.
	 */
	private Runnable foursquareLogoutResultReady = new Runnable() {
    	
    	public void run() {
    		// Code 110 marks a Foursquare logout. Only this path and Twitter logout call
    		// onUserLogoutSuccessfully.
    		if (foursquareResetResult != null && foursquareResetResult.equals("true")) {
    			Toast.makeText(context, R.string.logged_out_msg, Toast.LENGTH_SHORT).show();
    			
    			if (loginCallback != null)
        			loginCallback.onUserLogoutSuccessfully(deviceId);
    			
    			setResult(110, getIntent());
    			finish();
    		} else {
    			Toast.makeText(context, R.string.logged_out_error, Toast.LENGTH_SHORT).show();
    		}
        }
    };
    
    /**
     * Posted through handler by the Facebook logout click, so the header bar is changed on the UI
     * thread.
     */
    private Runnable showProgress = new Runnable() {
        public void run() {
            headerBar.setProgressVisibility(View.VISIBLE);
        }
    };
    
    @Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Releases the WebView field if one was set, after the base class teardown.
	    freeWebView();
	}
	
	private void freeWebView() {
        // Destroying the view and nulling the field means a second call finds null and does
        // nothing.
        if (webView != null) {
            webView.destroy();
            webView = null;
            System.gc();
        }
    }

    /**
     * Logout of the facebook account.
     */
    private void logoutFacebook() {
        
        // Sends the stored fbuid and session as UTF-8 form fields, using a new DefaultHttpClient
        // rather than the shared HttpClient helper. BasicResponseHandler throws for a status of
        // 300 or above. That exception, like any other, is only logged here.
        Runnable logoutFacebookRunnable = new Runnable() {
            public void run() {
                try {
                    // The logout request goes to the URL returned by getFacebookLoginUrl.
                    String facebookLogoutUrl = confMan.getFacebookLoginUrl();

                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("fbuid", prefMan.getStringPreference("fbuid")));
                    nameValuePairs.add(new BasicNameValuePair("session", prefMan.getStringPreference("fbsession")));
                    
                    DefaultHttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(facebookLogoutUrl);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    
                    HttpResponse response = httpclient.execute(httppost);
                    BasicResponseHandler myHandler = new BasicResponseHandler();
                    String data = myHandler.handleResponse(response);
                    
                    if ("true".equalsIgnoreCase(data)) {
                        //do nothing it's successful
                    }
                    
                } catch (Exception e) {
                    Logger.loge(TAG, "an error occured on logout");
                }
                
                // Set after the try/catch, so it holds "true" on every path and
                // facebookLogoutReady takes its success branch.
                facebookResetResult = "true";
                handler.post(facebookLogoutReady);
            }
        };
        ThreadFactory.newThread(logoutFacebookRunnable, StringHelper.buildString(TAG, "->", "logoutFacebook()")).start();
    }
    
}
