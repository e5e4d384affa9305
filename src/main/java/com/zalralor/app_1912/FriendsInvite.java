/*
 * Lists the two social account types as tappable rows and sends the user either to pick friends to
 * invite or to connect the account first. onCreate prepares the header and the shared row
 * drawables through initDrawables. Every onResume then rebuilds the table from the
 * "isLoggedInFacebook" and "isLoggedInTwitter" preference flags. getTableRow builds each row and
 * addTableDivider separates them. The touch listener attached in getTableRow reads the same
 * drawable fields, so initDrawables must run before the first onResume.
 */
package com.zalralor.app_1912;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.UtilityBar;

public class FriendsInvite extends AbstractActivity {

	/**
	 * tableRowBackgroundOdd comes from ThemeManager index 1 and is applied to rows whose rowCount
	 * is even (the first row, 0); this field comes from index 0 and is used for rowCount 1.
	 */
	private StateListDrawable tableRowBackgroundEven;
	private StateListDrawable tableRowBackgroundOdd;
	private StateListDrawable rightArrowDrawable;
	private StateListDrawable rightArrowWhiteDrawable;
	/**
	 * Chooses between the ThemeManager list-state overloads that take the extra 170 argument and
	 * those that do not.
	 */
	private boolean hasCustomBgImage;
	private PreferenceManager prefMan;
	private UtilityBar headerBar;
	private LayoutInflater mInflater;
	/**
	 * Shown as the row background only while a finger is down or moving on a row that has an
	 * arrow.
	 */
	private ColorDrawable hightlightDrawable;
	
	public static final String TAG = FriendsInvite.class.getName();
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.friends_invite);
		prefMan = new PreferenceManager(context);
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		initDrawables();
		String title = getString(R.string.follow_more);
		// With a title extra "A" the header becomes "A /" followed by the follow_more string;
		// without extras it is the follow_more string alone.
		if (extras != null) {	    			
			StringBuffer sb = new StringBuffer(extras.getString("com.zalralor.application.title"));
			sb.append(" /").append(getString(R.string.follow_more));
			title = sb.toString();
		}
		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle(title);
		headerBar.configure(null, null, null);	
		headerBar.setProgressVisibility(View.GONE);
    }
    
    @SuppressWarnings("deprecation")
	private void addTableDivider(TableLayout table){
        // The divider is a TableRow carrying listDivider as background; the empty TextView of
        // height 2 gives the row its height.
        TableRow dividerRow = new TableRow(context);
        dividerRow.setBackgroundDrawable(listDivider);
        TextView tl = new TextView(context);
        tl.setHeight(2);
        dividerRow.addView(tl);
        table.addView(dividerRow);
        
    }
    
    @SuppressWarnings("deprecation")
	@Override
	protected void onResume(){
		super.onResume();		
		TableRow row;
		TableLayout table = (TableLayout) findViewById(R.id.accounts_table);
		// onResume runs every time the screen returns, so the table is cleared first or the rows
		// would be appended again; this also picks up login changes made in SocialAccounts.
		table.removeAllViews();
		
		// Facebook		
		if ( prefMan.getBooleanPreference("isLoggedInFacebook") ){
			// A null value hides the right-hand text, and rowCount 0 selects the background used
			// for the first row.
			row = getTableRow(R.drawable.facebookicon, R.string.facebook, null, true, false, 0);		
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 Intent intent = new Intent(context, FriendsInviteList.class);
					 intent.putExtra("com.zalralor.application.accountType", "facebook");
					 // The current header title is forwarded so FriendsInviteList can append "/"
					 // and the provider name to it.
					 intent.putExtra("com.zalralor.application.title", headerBar.getHeaderTitle());
					 startActivity(intent);
				}
			});
		}
		else {
			// Not logged in: the disabled icon is shown and a tap opens SocialAccounts with the
			// account type preselected.
			row = getTableRow(R.drawable.facebookicon_disabled, R.string.facebook, null, true, false, 0);				
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SocialAccounts.class);			
					intent.putExtra("com.zalralor.application.accountType", "facebook" );			
					startActivity(intent);					
				}
			});
		}
		table.addView(row);
		
		addTableDivider(table);
		
		// Twitter
		if ( prefMan.getBooleanPreference("isLoggedInTwitter") ){			
			// rowCount 1 gives this row the other background, so the two rows alternate.
			row = getTableRow(R.drawable.twittericon, R.string.twitter, null, true, false, 1);		
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 Intent intent = new Intent(context, FriendsInviteList.class);
					 intent.putExtra("com.zalralor.application.accountType", "twitter");
					 intent.putExtra("com.zalralor.application.title", headerBar.getHeaderTitle());
					 startActivity(intent);
				}
			});
		}
		else {
			row = getTableRow(R.drawable.twittericon_disabled, R.string.twitter, null, true, false, 1);				
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SocialAccounts.class);			
					intent.putExtra("com.zalralor.application.accountType", "twitter" );			
					startActivity(intent);					
				}
			});
		}
		table.addView(row);
		
		addTableDivider(table);
    }

    /**
     * Inflates one row and fills its icon, label, optional right-hand text and optional arrow.
     * rowCount only decides which background is used, by parity. The caller must add the returned
     * row to a table.
     */
    @SuppressWarnings("deprecation")
	private TableRow getTableRow(Integer iconId, Integer labelId, String value, boolean hasArrow, boolean tintIcon, final int rowCount) {
    	
    	// inflate row
		final TableRow row = (TableRow) mInflater.inflate(R.layout.table_row, null);
		
		// set row background
		if (rowCount % 2 == 0) {
			row.setBackgroundDrawable(tableRowBackgroundOdd);
		}
		else {
			row.setBackgroundDrawable(tableRowBackgroundEven);
		}
		
		// setup icon
		ImageView rowIcon = ( (ImageView) row.findViewById(R.id.icon) );
		// With a null iconId the icon view keeps whatever visibility the layout gives it.
		if (iconId != null){
			if (tintIcon) {
				// When tintIcon is set, the themed bitmap from ThemeManager replaces the plain
				// resource.
				rowIcon.setImageDrawable(ThemeManager.getColoredBitmap(iconId, Boolean.FALSE));
			}
			else {
				rowIcon.setImageResource(iconId);
			}
			rowIcon.setVisibility(View.VISIBLE);
		}
		
		// setup labels	and values
        TextView label = (TextView) row.findViewById(R.id.label);
        if ( labelId != null ){
        	label.setText(labelId);
        	label.setTextColor(ThemeManager.getListTextColorTitle());
        }

        TextView rightCopy = (TextView) row.findViewById(R.id.right_copy);
        // An empty or absent value removes the right-hand text from the layout with GONE.
        if ( ! Utils.isEmpty(value) ){        	
        	ViewBuilder.infoText(rightCopy, value, true);
        }
        else {
        	rightCopy.setVisibility(View.GONE);
        }
		
		// handle right arrow
		final ImageView rightArrow = (ImageView) row.findViewById(R.id.right_arrow);
		if ( hasArrow ){
			rightArrow.setVisibility(View.VISIBLE);
			rightArrow.setBackgroundDrawable(rightArrowDrawable);

			// While the row is pressed or dragged, the highlight background and white arrow are
			// shown; any other action restores the normal look. Returning false leaves the event
			// unconsumed, so the row's click listener still fires.
			row.setOnTouchListener(new View.OnTouchListener() {					
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final ImageView arrow = (ImageView) v.findViewById(R.id.right_arrow);
					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
						v.setBackgroundDrawable(hightlightDrawable);
					    arrow.setBackgroundDrawable(rightArrowWhiteDrawable);
					}
					else {
						if (rowCount % 2 == 0) {
							v.setBackgroundDrawable(tableRowBackgroundOdd);
						} else {
							v.setBackgroundDrawable(tableRowBackgroundEven);
						}
						arrow.setBackgroundDrawable(rightArrowDrawable);
					}
					return false;
				}
			});
		}			
		
		return row;
	}
    
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getTopuserBackgroundUrl();
	}
   
	private void initDrawables(){
		// Must run before the background fields are chosen, since hasCustomBgImage selects which
		// ThemeManager overload is used.
		hasCustomBgImage = hasCustomBgImage();	
		if (hasCustomBgImage) {
			tableRowBackgroundEven = ThemeManager.getListColorStates(0, 170, Boolean.FALSE );
			tableRowBackgroundOdd = ThemeManager.getListColorStates(1, 170, Boolean.FALSE );
		} else {
			tableRowBackgroundEven = ThemeManager.getListColorStates(0, Boolean.FALSE );
			tableRowBackgroundOdd = ThemeManager.getListColorStates(1, Boolean.FALSE );
		}
		hightlightDrawable = ThemeManager.getHighlightDrawable();
		rightArrowDrawable = ThemeManager.getArrowRight();
		// mutate gives this copy its own state, so the white colour filter set next does not
		// spread to other drawables sharing the same state, such as rightArrowDrawable.
		rightArrowWhiteDrawable = (StateListDrawable) ThemeManager.getArrowRight().mutate();
		// SRC_ATOP paints white only over the arrow's visible pixels and keeps its transparent
		// areas.
		rightArrowWhiteDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
	}
	
}
