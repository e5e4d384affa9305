/*
 * Fetches the user's friends for one account type from a remote service, shows them in a
 * selectable list and posts the chosen IDs back to invite them. onCreate ends by calling
 * getExternalFriends, which downloads on a worker thread. onDataReady or onDataError then posts
 * accountDetailsReady or error to the UI handler. "Add selected" shows a progress dialog and calls
 * submit, whose worker thread stores submitResult and posts submitResultReady. Worker threads
 * write friendsExternalDataModel and submitResult, and only the posted Runnables read them. The
 * bottom buttons stay disabled while a request is in flight.
 */
package com.zalralor.app_1912;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.FriendsExternalDataModel;
import com.zalralor.views.UtilityBar;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FriendsInviteList extends AbstractListActivity {
	
	public static final String TAG = FriendsInviteList.class.getName();
	
	/**
	 * Dialog id shared by showDialog, removeDialog and onCreateDialog.
	 */
	public static final int SUBMITTING_PROGRESS = 0;
	
	private FriendsInviteListAdapter friendsInviteListAdapter;	
	private FriendsExternalDataModel friendsExternalDataModel;
	private Button selectAllBtn;
	private Button addSelectedBtn;
	private RelativeLayout progress;
	/**
	 * Overwritten in onCreate from the intent extra; the title and every request branch on it, and
	 * any value other than "facebook" takes the twitter-credential path.
	 */
	private String accountType = "twitter";
	private UtilityBar headerBar;
	private RelativeLayout emptyView;
	/**
	 * Set on the submit worker thread and read only inside submitResultReady after the handler
	 * post.
	 */
	private String submitResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.friends_invite_list);
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
        // Requires extras to be non-null and to carry the account type, as FriendsInvite sends it.
        accountType = extras.getString("com.zalralor.application.accountType");
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		headerBar = (UtilityBar) findViewById(R.id.header_bar);			
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(makeTitle());
		headerBar.configure(null, null, null);
        
        TextView desc = (TextView) findViewById(R.id.tab_desc_text);
		// Shows a count of 0 until the download completes and accountDetailsReady rewrites it.
		desc.setText(String.format(getString(R.string.friends_to_invite), 0));

        
		// Setup top & bottom bar
        RelativeLayout topContainer = (RelativeLayout) findViewById(R.id.top_container);
        topContainer.setBackgroundDrawable(ThemeManager.getNavigationBackground(Boolean.FALSE));
        findViewById(R.id.bottom_container).setBackgroundDrawable(ThemeManager.getNavigationBackground(Boolean.FALSE));

        // Select all button
        selectAllBtn = (Button) findViewById(R.id.select_all_button);
        ViewBuilder.button(selectAllBtn, getString(R.string.select_all), selectAll);
        
        // add selected button
        addSelectedBtn = (Button) findViewById(R.id.add_button);
        ViewBuilder.button(addSelectedBtn, getString(R.string.add_selected), addSelected);
        
        friendsInviteListAdapter= new FriendsInviteListAdapter(context, getIntent());
		ViewBuilder.listView(getListView(), friendsInviteListAdapter);
		
		emptyView = (RelativeLayout) findViewById(R.id.container);
		emptyView.setVisibility(View.GONE);
    	emptyView.setBackgroundDrawable(ThemeManager.getListColorStates(1, 170, Boolean.FALSE ));
        
    	// Called last because the load and its callbacks use progress, the buttons, the adapter
    	// and emptyView set up above.
    	getExternalFriends();
    }
    
    /**
     * Appends "/" and the provider label to the forwarded title; an account type that is neither
     * value leaves the provider empty.
     */
    private String makeTitle(){
    	String provider = "";
    	if ( accountType.equals("twitter") ) {
    		provider = getString(R.string.twitter);
        } else if (accountType.equals("facebook") ) {
        	provider = getString(R.string.facebook);
        }
    	return StringHelper.buildString(extras.getString("com.zalralor.application.title"), "/", provider);
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////////
	// Get/Sets
    /////////////////////////////////////////////////////////////////////////////////////////////
    
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getTopuserBackgroundUrl();
	}
    
    /**
     * Always false, so every isAdd branch takes the invite path: invite messages, and false as the
     * first filter argument.
     */
    private boolean isAdd() {
		return false;
	}
    
    /////////////////////////////////////////////////////////////////////////////////////////////
	// Async thread
    /////////////////////////////////////////////////////////////////////////////////////////////
    
    private void getExternalFriends() {
    	progress.setVisibility(View.VISIBLE);
    	setBottomButtonsEnabled(false);
    	// Setting progress as the list's empty view makes the spinner appear while the list has no
    	// items.
    	getListView().setEmptyView(progress);
    	
    	PreferenceManager prefMan = new PreferenceManager(context);
    	final String url = confMan.getFriendsFindUrl(accountType);
    	final HttpClient httpClient = HttpClient.getInstance(context);
    	final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    	// service_type is always sent, followed by the stored credential pair that matches the
    	// account type.
    	params.add( new BasicNameValuePair("service_type", accountType) );
    	if ( "facebook".equals(accountType) ){
    		params.add( new BasicNameValuePair("fbuid", prefMan.getStringPreference("fbuid")) );
        	params.add( new BasicNameValuePair("session", prefMan.getStringPreference("fbsession")) );
    	}
    	else {
    		params.add( new BasicNameValuePair("username", prefMan.getStringPreference("twitter_username")) );
        	params.add( new BasicNameValuePair("password", prefMan.getStringPreference("twitter_pass")) );
    	}
		// The worker thread does not touch views; onDataReady and onDataError post to the handler
		// so the UI is updated on the main thread.
		new Thread(new Runnable(){
			public void run() {
					InputStream is = httpClient.postRequestGetInputStream(url, params);
					try {
						friendsExternalDataModel = new FriendsExternalDataModel(is);
						// An empty filtered list is reported as an error, as is any exception
						// while building the model, so the no-results view appears instead of an
						// empty list.
						if ( ! friendsExternalDataModel.getExternalFriendsFiltered(isAdd(), false).isEmpty() ) {
							onDataReady(null);
						} 
						else {
							onDataError(null);
						}
					} catch (Exception e) {
						onDataError(null);
					}
				}
		}, StringHelper.buildString(TAG, "->", "getExternalFriends()")).start();
    }
    
    private Runnable accountDetailsReady = new Runnable(){
		@Override
		public void run() {
			emptyView.setVisibility(View.GONE);
			friendsInviteListAdapter.setItems(friendsExternalDataModel.getExternalFriendsFiltered(isAdd(), false));
			setBottomButtonsEnabled(true);
			progress.setVisibility(View.GONE);
			getListView().setEmptyView(progress);
			
			TextView desc = (TextView) findViewById(R.id.tab_desc_text);
			int resId = R.string.friends_to_invite;
			int cnt = friendsInviteListAdapter.getCount();
			// The singular string is used only when the count is 1, e.g. 3 friends use
			// friends_to_invite formatted with 3.
			if (cnt == 1) {
				resId = R.string.friend_to_invite;
			}
			desc.setText(String.format(getString(resId), cnt));

		}
    };
    
    private Runnable error = new Runnable(){
		@Override
		public void run() {
			// Shows the invite-flavoured no-results panel and keeps both buttons disabled, since
			// nothing can be selected.
			emptyView.setVisibility(View.VISIBLE);
			TextView titleTxt = ( (TextView) findViewById(R.id.title) );
			titleTxt.setTextColor(ThemeManager.getListTextColorInfo());			
			TextView body = ( (TextView) findViewById(R.id.body));
			body.setTextColor(ThemeManager.getListTextColorInfo());
			if (isAdd()) {
				titleTxt.setText(getString(R.string.no_results_found_title_add));
				body.setText(getString(R.string.no_results_found_body_add));
			} else {
				titleTxt.setText(getString(R.string.no_results_found_title_invite));
				body.setText(getString(R.string.no_results_found_body_invite));
			}			
			( (ImageView) findViewById(R.id.icon) ).setImageResource(R.drawable.invite_icon2x);
        	findViewById(R.id.post_photo).setVisibility(View.GONE);  
			progress.setVisibility(View.GONE);
			setBottomButtonsEnabled(false);
		}
    };
    
    private Runnable selectAll = new Runnable(){
		@Override
		public void run() {
			// The mode is set before the items are reset, so the adapter rebuilds its rows already
			// in select-all mode.
			friendsInviteListAdapter.setSelectAllMode(true);
			friendsInviteListAdapter.setItems(friendsExternalDataModel.getExternalFriendsFiltered(isAdd(), false));
		}
    };
    
    private void setBottomButtonsEnabled(boolean isEnabled){
		selectAllBtn.setEnabled(isEnabled);
		addSelectedBtn.setEnabled(isEnabled);
		if (isEnabled) {
			selectAllBtn.setTextColor(ThemeManager.Button.textColor());
			addSelectedBtn.setTextColor(ThemeManager.Button.textColor());
		}
		else {
			// Disabled buttons get their current default text colour passed through
			// GraphicsHelper.changeLightness with 0.4f.
			selectAllBtn.setTextColor(GraphicsHelper.changeLightness(selectAllBtn.getTextColors().getDefaultColor(), 0.4f));
			addSelectedBtn.setTextColor(GraphicsHelper.changeLightness(addSelectedBtn.getTextColors().getDefaultColor(), 0.4f));
		}

    }
    
    private Runnable addSelected = new Runnable(){
		@Override
		public void run() {
			// With nothing selected only a toast appears and no request is sent.
			if ( ! friendsInviteListAdapter.getAdds().isEmpty() ){
				showDialog(SUBMITTING_PROGRESS);
				submit();
			}
			else {
	    		Toast.makeText(context, R.string.no_friends_selected, Toast.LENGTH_SHORT).show();
	    	}
		}
    };
    
    private void submit() {
    	progress.setVisibility(View.VISIBLE);    	
    	setBottomButtonsEnabled(false);
    	PreferenceManager prefMan = new PreferenceManager(context);
    	final String url = confMan.getFriendsInviteUrl(accountType);
    	final HttpClient httpClient = HttpClient.getInstance(context);
    	final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    	if ( "facebook".equals(accountType) ){
    		params.add( new BasicNameValuePair("fbuid", prefMan.getStringPreference("fbuid")) );
        	params.add( new BasicNameValuePair("session", prefMan.getStringPreference("fbsession")) );
    	}
    	else {	    		
    		params.add( new BasicNameValuePair("username", prefMan.getStringPreference("twitter_username")) );
        	params.add( new BasicNameValuePair("password", prefMan.getStringPreference("twitter_pass")) );
    	}
		// Joins the "twitter_id" value of each selected row, e.g. 11 and 22 give "11,22," and the
		// trailing comma is then removed to get "11,22". This relies on at least one selection,
		// which addSelected checks; with none, delete(-1, 0) would throw.
		StringBuffer sb = new StringBuffer();
		for (DataRow row : friendsInviteListAdapter.getAdds()) {
			sb.append(row.getValue("twitter_id")).append(",");
		}
		sb.delete(sb.length()-1, sb.length());
		params.add( new BasicNameValuePair("friend_list", sb.toString()) );
		// submitResultReady is posted whether or not the request returned anything; it interprets
		// a null result.
		ThreadFactory.newThread(new Runnable(){
			public void run() {
				submitResult = httpClient.postRequest(url, params);
				handler.post(submitResultReady);
			}
		}, StringHelper.buildString(TAG, "->", "submit()")).start();
    }
    
    private Runnable submitResultReady = new Runnable(){
		@Override
		public void run() {
			removeDialog(SUBMITTING_PROGRESS);
			String msg;
			boolean failed = false;
			// Only null or "false" (in any case) counts as failure; any other response body is
			// treated as success.
			if (submitResult == null || submitResult.equalsIgnoreCase("false") ) {
				if (isAdd()){
					msg = getString(R.string.error_follow_friends_failure);
				} 
				else {
					msg = getString(R.string.error_invite_friends_failure);
				}
				failed = true;
			} 
			else {
				if (isAdd()){
					msg = getString(R.string.additions_save_success);
				} 
				else {
					msg = getString(R.string.additions_invite_success);
				}					
			}
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();			
			// The activity is finished in both cases, and on success getExternalFriends is also
			// called, which starts a new fetch.
			finish();
			if ( ! failed ){
				getExternalFriends();
			}

		}
    };

    @SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
        ProgressDialog dialog;
        // Any id other than SUBMITTING_PROGRESS yields no dialog.
        switch (id) {
            case SUBMITTING_PROGRESS:
                dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.saving_additions));
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                break;
            default:
            	dialog = null;
        }
        return dialog;
    }
	
	@Override
	public void onDataError( Exception e ) {
		// Called from the worker thread; posting moves the view changes onto the handler's thread.
		handler.post(error);			
	}

	@Override
	public void onDataReady( Object data ) {
		handler.post(accountDetailsReady);
	}            

}
