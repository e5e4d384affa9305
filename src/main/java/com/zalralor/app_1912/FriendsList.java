/*
 * Shows one friends list loaded from a URL in the launching Intent and lets the user select rows
 * and delete them on the server. getFriends asks Cache for the feed with this activity as
 * listener, and onDataReady or onDataError posts friendsReady or error through handler. Those fill
 * the adapter, the empty view and the header count. The edit Runnable and resetEdit switch edit
 * mode on the adapter and the bottom bar. Deletion runs promptDelete, then the confirm dialog,
 * then deleteFriends on a worker thread, then deleteResultReady, which reloads the list on
 * success, with the server reply handed over in deleteFriendsResult.
 */
package com.zalralor.app_1912;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.view.View;

import com.zalralor.cache.Cache;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.FriendsDataModel;
import com.zalralor.views.UtilityBar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FriendsList extends AbstractListActivity {
	public static final String TAG = FriendsList.class.getName();
	private RelativeLayout progress;
	private RelativeLayout emptyView;
	private UtilityBar headerBar;
	private FriendsDataModel friendsDataModel;
	private FriendsListAdapter friendsListAdapter;
	private Button editFriends;
	private Button selectAllBtn;
	private Button inviteFriends;
	private Button delete;
	private RelativeLayout topContainer;
	private RelativeLayout bottomContainer;
	private PreferenceManager prefMgr;
	/**
	 * Written by deleteFriends on its worker thread and read only by deleteResultReady after it is
	 * posted.
	 */
	private String deleteFriendsResult;

	
	/**
	 * Dialog ids for showDialog and onCreateDialog: confirm comes before the delete request, and
	 * progress shows while it runs.
	 */
	public static final int DELETING_FRIENDS_PROGRESS = 0;
	public static final int DELETING_FRIENDS_CONFIRM = 1;
		
	
    @Override
    public void onCreate(Bundle bundle) {
    	super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.friends_list);
        
        String editPermission = extras.getString("com.zalralor.application.edit");
        String headerTitle = extras.getString("com.zalralor.application.title");
        
        progress = (RelativeLayout)findViewById(R.id.progress_component_large);
        
        ViewBuilder.windowBackground(findViewById(R.id.content));
        super.initBackground();
        
        headerBar = (UtilityBar) findViewById(R.id.header_bar);
        headerBar.setIsHeaderBar(true);
        headerBar.setHeaderTitle(headerTitle);
        headerBar.configure(null, null, null);          
            
        RelativeLayout rowDiv1 = (RelativeLayout) findViewById(R.id.row_divider1);
        RelativeLayout rowDiv2 = (RelativeLayout) findViewById(R.id.row_divider2);
        rowDiv2.setBackgroundDrawable(listDivider);
            
        topContainer = (RelativeLayout) findViewById(R.id.top_container);
        
        // The list kind is found by comparing the header title, ignoring case, with resource
        // strings. This also picks the empty-view text below.
        boolean isFollowers = headerTitle.equalsIgnoreCase(getString(R.string.friends_followers));
        boolean isBlocked = headerTitle.equalsIgnoreCase(getString(R.string.friends_blocked));
        // The top bar with edit and invite is hidden for followers, or when the edit extra is
        // exactly "false"; a missing edit extra keeps it shown.
        boolean hideTop = isFollowers || (editPermission != null && editPermission.equals("false"));
         
        if (hideTop) {
        	topContainer.setVisibility(View.GONE);
        	rowDiv1.setVisibility(View.GONE);
        }
        else {
        	rowDiv1.setBackgroundDrawable(listDivider);
        }
        
        editFriends = (Button) findViewById(R.id.edit_friends_button);
        ViewBuilder.button(editFriends, getString(R.string.edit), edit);
        
        inviteFriends = (Button) findViewById(R.id.invite_friends_button);
        String inviteFriendsTxt = StringHelper.buildString(getString(R.string.plus_sign), " ", getString(R.string.invite_friends));
        ViewBuilder.button(inviteFriends, inviteFriendsTxt, showAccounts);
                
        bottomContainer = (RelativeLayout) findViewById(R.id.bottom_container);
        
        selectAllBtn = (Button) findViewById(R.id.select_all_button);
        ViewBuilder.button(selectAllBtn, getString(R.string.select_all), selectAll);
        
        delete = (Button) findViewById(R.id.delete_button);
        ViewBuilder.button(delete, getString(R.string.delete_selected), promptDelete);
        
        friendsListAdapter = new FriendsListAdapter(context);
        friendsListAdapter.setListHasBackground(hasCustomBgImage());
        ViewBuilder.listView(getListView(), friendsListAdapter);
        
        emptyView = (RelativeLayout) findViewById(R.id.container);
        emptyView.setVisibility(View.GONE);
        // emptyView becomes the view viewListColorBackground returns. Its background is then
        // reused for the top and bottom bars so that all three match.
        emptyView = (RelativeLayout) ViewBuilder.viewListColorBackground(emptyView, 1, hasCustomBgImage());
        if (!hideTop) {
        	topContainer.setBackgroundDrawable(emptyView.getBackground());
        }
        
        bottomContainer.setBackgroundDrawable(emptyView.getBackground());
        
        TextView titleTxt = (TextView) emptyView.findViewById(R.id.title);
        titleTxt.setTextColor(ThemeManager.getListTextColorInfo());
        
        TextView body = (TextView) emptyView.findViewById(R.id.body);
        body.setTextColor(ThemeManager.getListTextColorInfo());
        
        if (isBlocked) {
        	titleTxt.setText(getString(R.string.blocked_none));
        	body.setText(getString(R.string.blocked_none_body));
        }
        else if (isFollowers) {
        	titleTxt.setText(getString(R.string.followers_none));
        	body.setText(getString(R.string.no_results_found_body_invite));
                	
        }
        else {
        	titleTxt.setText(getString(R.string.followings_none));
        	body.setText(getString(R.string.followings_none_body));
        }

        TextView clickButton = (TextView) emptyView.findViewById(R.id.post_photo);
        clickButton.setVisibility(View.GONE);
        
        ((ImageView)(emptyView.findViewById(R.id.icon))).setImageResource(R.drawable.accounts);
        
    	// Loading starts only after every view and button is set up, since the result Runnables
    	// use them.
    	getFriends();
    }
    
    
    private void updateTitle() {
    	// The title is rebuilt from the extra each time, so suffixes such as the edit marker drop
    	// away. With 3 rows it becomes the title, two spaces and friends_count formatted with 3.
    	// With 1 row it uses one_friend, from 50 up it uses top_x, and 0 also goes through
    	// friends_count.
    	StringBuffer sb = new StringBuffer(extras.getString("com.zalralor.application.title"));
    	sb.append("  ").append("(");
    	int cnt = friendsListAdapter.getCount();
    
    	if (cnt == 1) {
    		sb.append(getString(R.string.one_friend));
    	}
    	else if (cnt < 50) {
    		sb.append(String.format(getString(R.string.friends_count), friendsListAdapter.getCount()));
    	}
    	else {
    		sb.append(String.format(getString(R.string.top_x), friendsListAdapter.getCount()));
    	}
    	sb.append(")");
    	
    	headerBar.setHeaderTitle(sb.toString());
    }
    
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getTopuserBackgroundUrl();
	}
    
    private Runnable friendsReady = new Runnable() {
		public void run() {
			// Edit is enabled even for an empty list; the edit Runnable then answers with a toast
			// instead.
			friendsListAdapter.setItems(friendsDataModel);
			setEditDoneEnabled(true);
			// Invite is enabled only when the isLoggedInTwitter preference is true.
			setFollowMoreEnabled(isLoggedInTwitter());
			emptyView.setVisibility(friendsDataModel.getCount() == 0 ? View.VISIBLE : View.GONE);
			updateTitle();
			progress.setVisibility(View.GONE);
		}
	};
	
    private Runnable error = new Runnable() {
    	public void run() {
			// On a failed load the adapter keeps the rows it already held, so updateTitle counts
			// those old rows.
			emptyView.setVisibility(View.VISIBLE);
			setEditDoneEnabled(false);
			setFollowMoreEnabled(isLoggedInTwitter());
			updateTitle();
			progress.setVisibility(View.GONE);
		}
    };
    
    private Runnable edit = new Runnable() {
		
		@Override
		public void run() {
			// The mode is read from the button text. If the text shows the done string, edit mode
			// is on and this call leaves it.
			String btnText = editFriends.getText().toString();
			if (btnText.equalsIgnoreCase(getString(R.string.done))) {
				resetEdit();
			}
			else if (friendsListAdapter.getCount() == 0) {
				Toast.makeText(context, R.string.friends_no_edit, Toast.LENGTH_SHORT).show();
			}
			else {
				friendsListAdapter.setEditMode(true);
				friendsListAdapter.notifyDataSetChanged();
				editFriends.setText(getString(R.string.done));
				// Invite is disabled while editing; resetEdit enables it again according to the
				// login preference.
				setFollowMoreEnabled(false);
				bottomContainer.setVisibility(View.VISIBLE);
				findViewById(R.id.row_divider2).setVisibility(View.VISIBLE);
				// Appends " / " and the edit string to the current header; updateTitle, called
				// from resetEdit, removes it by rebuilding the title.
				StringBuffer sb = new  StringBuffer(headerBar.getHeaderTitle());
				sb.append(" / ").append(getString(R.string.edit));
				headerBar.setHeaderTitle(sb.toString());
			}
		}
	};
	
    private Runnable selectAll = new Runnable() {
		
		@Override
		public void run() {
			// The button text also stands for the state: it shows select_all until select-all has
			// been applied.
			boolean setTrue = selectAllBtn.getText().equals(getString(R.string.select_all));
			
			if (setTrue) {
				friendsListAdapter.setSelectAllMode(true);
				// setItems is called again with the same model after select-all mode is set, so
				// the list refreshes with the new selection.
				friendsListAdapter.setItems(friendsDataModel);
				selectAllBtn.setText(getString(R.string.deselect_all));
			}
			else {
				friendsListAdapter.setSelectNone();
				selectAllBtn.setText(getString(R.string.select_all));
			}
			
		}
	};
    
    private Runnable showAccounts = new Runnable() {
		
		@Override
		public void run() {
			Intent intent = new Intent(context, FriendsInvite.class);
			// Passes the header as it is shown now, including the count suffix added by
			// updateTitle.
			intent.putExtra("com.zalralor.application.title", headerBar.getHeaderTitle());
			intent.putExtra("com.zalralor.application.deviceId", extras.getString("com.zalralor.application.deviceId"));
			startActivity(intent);
			
		}
	};
	
	
	@Override
	protected Dialog onCreateDialog(final int id) {   
		Dialog dialog = null;
	    switch(id) {
	    case DELETING_FRIENDS_PROGRESS:
	    	ProgressDialog progress = new ProgressDialog(this);
	    	progress.setMessage(getString(R.string.deleting_followees));
	    	progress.setIndeterminate(true);
	    	// The dialog can't be cancelled, so it stays until deleteResultReady dismisses it,
	    	// whatever the outcome.
	    	progress.setCancelable(false);
	    	dialog = progress;
	      	break;
	    case DELETING_FRIENDS_CONFIRM:
	    	dialog = new AlertDialog.Builder(this).setTitle(R.string.delete_friends_confirm)
	    	.setIcon(android.R.drawable.ic_delete)
	    	.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int whichButton) {
	    			// onStop may have cleared the selection while this dialog was showing.
	    			if (friendsListAdapter.getDeletes().isEmpty()) {
	    				Toast.makeText(context, R.string.no_friends_selected, Toast.LENGTH_SHORT).show();
	    				return;
	    			}
	    			showDialog(DELETING_FRIENDS_PROGRESS);
	    			// The request runs on its own named thread so the network call stays off the
	    			// thread handling this click.
	    			ThreadFactory.newThread(deleteFriends, StringHelper.buildString(TAG, "->", "onCreateDialog().deleteFriends")).start();	
	    		}
	    	}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int whichButton) {
	    			// removeDialog rather than dismiss, so onCreateDialog builds the dialog afresh
	    			// the next time it is shown.
	    			removeDialog(DELETING_FRIENDS_CONFIRM);
	    		}
	    	}).create();
	    }
	    return dialog;
	}
    
 
    private Runnable promptDelete = new Runnable() {
		public void run() {
			// This check, and the same one on confirming, give deleteFriends at least one row.
			// With none, the builder would be empty and dropping its trailing comma would throw.
			if (friendsListAdapter.getDeletes().isEmpty()) {
				Toast.makeText(context, R.string.no_friends_selected, Toast.LENGTH_SHORT).show();
				return;
			}
			showDialog(DELETING_FRIENDS_CONFIRM);
		}
	};
    	
    
    private Runnable deleteFriends = new Runnable() {
		@Override
		public void run() {
			removeDialog(DELETING_FRIENDS_CONFIRM);
		
			HttpClient httpClient = HttpClient.getInstance(context);
			// The delete URL is built from the deviceId extra of the launching Intent.
			String url = confMan.getFriendsDeleteUrl(extras.getString("com.zalralor.application.deviceId"));

            // Parameters.
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            StringBuffer sb = new StringBuffer();
            for (DataRow row : friendsListAdapter.getDeletes()) {
            	// Device ids are joined with commas: rows with ids 7 and 9 give "7,9," here and
            	// "7,9" once the trailing comma is dropped.
            	sb.append(row.getValue("device_id")).append(",");
            }

            // drop the trailing comma
            sb.delete(sb.length() - 1, sb.length());
            nameValuePairs.add(new BasicNameValuePair("delete_ids", sb.toString()));

            // The reply goes through the field because the posted Runnable has no other way to
            // receive it.
            deleteFriendsResult = httpClient.postRequest(url, nameValuePairs);
            handler.post(deleteResultReady);
		}
	}; 	
	
	
	private Runnable deleteResultReady = new Runnable() {
		public void run() {
			// Only a reply of exactly "true" counts as success; null and any other text are
			// failures. On failure the selection is kept, so the user can try again.
			if (deleteFriendsResult != null && deleteFriendsResult.equals("true")) {
				dismissDialog(DELETING_FRIENDS_PROGRESS);
				Toast.makeText(context, R.string.delete_friends_success, Toast.LENGTH_LONG).show();
				friendsListAdapter.getDeletes().clear();
				// A full reload brings back the list without the deleted rows.
				getFriends();
			}
			else {
				Toast.makeText(context, R.string.error_delete_friends_failure, Toast.LENGTH_LONG).show();
				dismissDialog(DELETING_FRIENDS_PROGRESS);
			}
		}
	};
	
	
	private void getFriends() {
		// Edit and invite stay disabled while loading; friendsReady or error sets them again.
		progress.setVisibility(View.VISIBLE); 
		setEditDoneEnabled(false);
		setFollowMoreEnabled(false);
		String url = extras.getString("com.zalralor.application.url");
       
        // This activity is passed as the listener, so the result arrives through onDataReady or
        // onDataError.
        Cache.getInstance().getFeed(url, context, true, "Friends", this);
	}

	
	@Override
	public void onDataError(Exception e) {
		// Views change only inside the posted Runnables, never directly in these callbacks.
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		// The data must be a FriendsDataModel, or the cast throws ClassCastException. friendsReady
		// and selectAll read this field later.
		friendsDataModel = (FriendsDataModel) data;
		handler.post(friendsReady);
	}
	
	
	private void resetEdit() {
		// updateTitle runs first so that the edit suffix is dropped from the header.
		updateTitle();
		friendsListAdapter.setEditMode(false);
		friendsListAdapter.setSelectAllMode(false);
		friendsListAdapter.getDeletes().clear();
		friendsListAdapter.notifyDataSetChanged();
		selectAllBtn.setText(getString(R.string.select_all));
		bottomContainer.setVisibility(View.GONE);
		findViewById(R.id.row_divider2).setVisibility(View.GONE);
		editFriends.setText(getString(R.string.edit));	
		setFollowMoreEnabled(isLoggedInTwitter());
	}

	private void setFollowMoreEnabled(boolean enabled) {
		inviteFriends.setEnabled(enabled);
		
    	if (enabled) {
			inviteFriends.setTextColor(ThemeManager.Button.textColor());
		}
    	else {
			// The disabled colour is the button's current default text colour passed through
			// changeLightness with 0.3f. Enabling restores the theme's button colour.
			inviteFriends.setTextColor(GraphicsHelper.changeLightness(inviteFriends.getTextColors().getDefaultColor(), 0.3f));
		}
	}

	private void setEditDoneEnabled(boolean enabled) {
		editFriends.setEnabled(enabled);
    	
    	if (enabled) {
			editFriends.setTextColor(ThemeManager.Button.textColor());
		}
    	else {
			editFriends.setTextColor(GraphicsHelper.changeLightness(editFriends.getTextColors().getDefaultColor(), 0.3f));
		}
	}
	
	private boolean isLoggedInTwitter() {
    	// The PreferenceManager is created on first use and then kept.
    	if (prefMgr == null) {
    		prefMgr = new PreferenceManager(context);
    	}
    	return prefMgr.getBooleanPreference("isLoggedInTwitter");
	}
	
	@Override
    protected void onStop() {
    	super.onStop();
    	// Leaving the screen ends edit mode and clears the delete selection, which the confirm
    	// dialog checks again before deleting.
    	resetEdit();
    }

}
