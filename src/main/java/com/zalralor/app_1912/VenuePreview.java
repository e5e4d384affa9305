/*
 * Shows one venue passed in as key and value lists and checks the user in there. onCreate rebuilds
 * the DataRow, keeps its id and coordinates, and makes checkIn the button's action. checkIn sends
 * the current service's credentials and an optional shout from a worker thread. It stores the
 * parsed FoursquareCheckinDataModel in checkinDataModel, then calls onDataReady or onDataError.
 * Those post checkedIn or error through handler; checkedIn reads the stored model and shows either
 * the result with badges and scores, or the server's error text.
 */
package com.zalralor.app_1912;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.FoursquareCheckinDataModel;
import com.zalralor.views.MoroToast;
import com.zalralor.views.ThreadedImageView;
import com.zalralor.views.UtilityBar;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VenuePreview extends AbstractActivity {
	public static final String TAG = VenuePreview.class.getName();
	/**
	 * The type extra from VenueList decides whether checkIn sends Facebook session data or the
	 * stored Foursquare credentials.
	 */
	private String serviceType = "foursquare";
	
	private Button checkinButton;
	private EditText shoutOutEdit;
	private TextView shoutOut;
	private TextView message;
	private TextView venueName;
	private TextView status;
	
	private TableLayout badgeTable;
	private TableLayout scoreTable;
	
	private UtilityBar headerBar;
    
	private DataRow item;
	private ArrayList<String> keys;
	private ArrayList<String> vals;
	/**
	 * Written by the worker in checkIn and read by checkedIn; it is the only link between them,
	 * since onDataReady is called with null.
	 */
	private FoursquareCheckinDataModel checkinDataModel;

	private String venueId;
	private String lat;
	private String lon;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.venue_preview);
		//Set the background image or color if exists
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
		headerBar = (UtilityBar)findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle( getString(R.string.check_in) );
		headerBar.configure(null, null, null);
		findViewById(R.id.progress_component_large).setVisibility(View.GONE);
		
		if(extras != null && !Utils.isEmpty(extras.getString("com.zalralor.application.type"))) {
			serviceType = extras.getString("com.zalralor.application.type"); 
		}
		LinearLayout header = (LinearLayout) findViewById(R.id.header_container);
		if(Utils.isLandscapeMode(context)) {
			header.setVisibility(View.GONE);
		}
		
		// Both lists come from VenueList.showVenueDetail and must have the same length and order
		// for DataRow to pair them.
		keys = extras.getStringArrayList("com.zalralor.application.keys");
		vals = extras.getStringArrayList("com.zalralor.application.vals");
		
		item = new DataRow(keys, vals);
		
		// Read once here: venueId chooses the check-in URL, and lat and lon are sent only for
		// Facebook check-ins.
		venueId = item.getValue("id");
		String name = item.getValue("name");
		lat = item.getValue("geolat");
		lon = item.getValue("geolong");
		
		((ImageView)findViewById(R.id.avatar))
		.setImageResource(R.drawable.checkin_generic_large);
		
		checkinButton = ((Button)findViewById(R.id.checkin_button));
		ViewBuilder.button(checkinButton, getString(R.string.check_in), checkIn);
		
		shoutOutEdit = (EditText)findViewById(R.id.shout_edit);
		String shoutPlaceholder = getString(R.string.add_shout);
		ViewBuilder.editText(shoutOutEdit, shoutPlaceholder, ViewBuilder.onFocusChangeListener(shoutPlaceholder));
		
		shoutOut = (TextView)findViewById(R.id.shout);  
		status = (TextView)findViewById(R.id.status); 
		message = (TextView)findViewById(R.id.message);
		message.setVisibility(View.GONE);
		venueName = (TextView)findViewById(R.id.name);
		ViewBuilder.titleText(venueName, name);
		
		badgeTable = (TableLayout)findViewById(R.id.badge_table);
		scoreTable = (TableLayout)findViewById(R.id.score_table);
		
		// One rounded drawable in the even list color is shared as the background of both tables;
		// alternate rows later get their own background on top.
		int evenColor = confMan.getListColorEven();
		GradientDrawable tableBackground = ThemeManager
				.getDrawableWithRoundCorners(
						evenColor, 
						evenColor, 
						5.0f, 
						evenColor, 1, 255);
		badgeTable.setBackgroundDrawable(tableBackground);
		scoreTable.setBackgroundDrawable(tableBackground);
		
	}
	private Runnable checkIn = new Runnable() {
		
		@Override
		public void run() {
			// Progress shows in the header bar, not the large spinner hidden in onCreate; error or
			// checkedIn hides it again.
			headerBar.setProgressVisibility(View.VISIBLE);
			ThreadFactory.newThread(new Runnable() {
				
				@Override
				public void run() {
					String url = confMan.getCheckinCheckinUrl(serviceType, venueId);
					HttpClient httpClient = HttpClient.getInstance(context);
					
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					PreferenceManager prefMan = new PreferenceManager(context);
					
					// Facebook check-ins identify the user by the stored fbuid and session and
					// send the venue coordinates; any other service sends the stored Foursquare
					// username and password and no coordinates.
					if("facebook".equals(serviceType)) { 
						params.add(new BasicNameValuePair("fbuid", prefMan.getStringPreference("fbuid")));
						params.add(new BasicNameValuePair("session", prefMan.getStringPreference("fbsession")));
						
						params.add(new BasicNameValuePair("lat", lat));
						params.add(new BasicNameValuePair("lon", lon));
					} else {
						params.add(new BasicNameValuePair("username", prefMan.getStringPreference("foursquare_username")));
						params.add(new BasicNameValuePair("password", prefMan.getStringPreference("foursquare_pass")));
					}
					
					String shoutTxt = shoutOutEdit.getText().toString().trim();
					// The placeholder is held as the field's text, so an untouched field equals
					// R.string.add_shout and is sent as an empty shout.
					if(getString(R.string.add_shout).equals(shoutTxt)) {
						shoutTxt = "";
					}
					
					params.add(new BasicNameValuePair("shout", shoutTxt));
					
					InputStream is = httpClient.postRequestGetInputStream(url, params);
					
					try {
						// If parsing throws, the assignment does not happen, checkinDataModel
						// keeps its earlier value, and onDataError is called instead.
						checkinDataModel = new FoursquareCheckinDataModel(is);
						onDataReady(null);
					} catch (Exception e) {
						onDataError(e);
					}
				}
			}, StringHelper.buildString(TAG, "->", "checkIn()")).start();
		}
	};
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	@Override
	public void onDataReady(Object obj) {
		handler.post(checkedIn);
	}
	
	private Runnable error = new Runnable() {
		
		@Override
		public void run() {
			// The button stays visible, so the user can try again.
			MoroToast.makeText(context, R.string.error_checking_in, Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
			headerBar.setProgressVisibility(View.GONE);
		}
	};
	
	private Runnable checkedIn = new Runnable() {
		
		@Override
		public void run() {
			// Null means no check-in response has been parsed yet; the generic check-in error is
			// shown then.
			if(checkinDataModel != null) {
				// Any non-empty error text from the server is shown as a toast in the else branch
				// instead of the result.
				if(Utils.isEmpty(checkinDataModel.getError())) { //No error
					MoroToast.makeText(context, R.string.checked_in_successfully, Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
					message.setVisibility(View.VISIBLE);
					// Hiding the edit and the button stops a second check-in from this screen; the
					// shout is still read from the hidden field below.
					shoutOutEdit.setVisibility(View.GONE);
					checkinButton.setVisibility(View.GONE);
					
					// Same placeholder rule as in checkIn, so an untouched field shows an empty
					// shout.
					String shoutTxt = shoutOutEdit.getText().toString().trim();
					if(getString(R.string.add_shout).equals(shoutTxt)) {
						shoutTxt = "";
					}
					
					shoutOut.setVisibility(View.VISIBLE);
					ViewBuilder.infoText(shoutOut, shoutTxt, true);
					
					status.setVisibility(View.VISIBLE);
					// checked_in_at is a format string filled with the venue name shown in the
					// title.
					ViewBuilder.infoText(status, String.format(getString(R.string.checked_in_at), venueName.getText()), true);
					
					// Falls back to the fixed checked_in_posted text when the server returns no
					// message.
					if(Utils.isEmpty(checkinDataModel.getMessage())) {
						ViewBuilder.infoText(message, getString(R.string.checked_in_posted), true);
					} else {
						ViewBuilder.infoText(message, checkinDataModel.getMessage(), true);
					}
					
					ArrayList<DataRow> badges = checkinDataModel.getBadges();
					if(badges.size() > 0) {
						badgeTable.setVisibility(View.VISIBLE);
						int i = 0;
						for(DataRow badge : badges) {
							try {
								String name = badge.getValue("name");
								String description = badge.getValue("description");
								String icon = badge.getValue("icon");
								
								TableRow row = new TableRow(context);
								
								// Rows 0, 2, 4 and so on get the odd list color with an
								// even-colored border; the others show the table background.
								// Example: with three badges, the first and third rows are shaded.
								if(i++ % 2 == 0) {
									row.setBackgroundDrawable(
										ThemeManager.getDrawableWithRoundCorners(
											confMan.getListColorOdd(), 
											confMan.getListColorOdd(), 
											0.0f, 
											confMan.getListColorEven(), 
											1, 
											255
										)
									);
								}
								
								TextView rowMessage = new TextView(context);
								rowMessage.setTextColor(ThemeManager.getListTextColorInfo());
								// Text is "name - description"; a null value is appended as the
								// word "null".
								rowMessage.setText(
									new StringBuilder()
										.append(name)
										.append(" - ")
										.append(description)
										.toString()
								);
								rowMessage.setSingleLine(false);
								rowMessage.setWidth(150);
							
								if(!Utils.isEmpty(icon)) {
									// Same host-prefix cleanup as for score icons below.
									if(icon.indexOf("https://foursquare.comhttps://foursquare.com") > -1) {
										icon = icon.replace("https://foursquare.comhttps://foursquare.com", "https://foursquare.com");
									}
									ThreadedImageView image = new ThreadedImageView(context);
									image.init(null, null, 
											20, 
											20
									);
									image.setImageUrl(icon);
									image.setGravity(Gravity.CENTER);
									// Added before the text, so the icon sits to its left; a row
									// without an icon holds only the text.
									row.addView(image);
								}
								
								row.setGravity(Gravity.CENTER_VERTICAL);
								row.setPadding(5, 5, 5, 5);
								row.addView(rowMessage);
								badgeTable.addView(row);
							} catch (Exception e) {
								Logger.logd(TAG, e.getMessage());
							}
						}
					}
					
					// Scores are built like badges, with text "points - message"; here shading
					// comes after the icon is added, which gives the same result.
					ArrayList<DataRow> scores = checkinDataModel.getScores();
					if(scores.size() > 0) {
						scoreTable.setVisibility(View.VISIBLE);
						int i = 0;
						for(DataRow score : scores) {
							try {
								String points = score.getValue("points");
								String icon = score.getValue("icon");
								String messg = score.getValue("message");
								
								TableRow row = new TableRow(context);
								TextView rowMessage = new TextView(context);
								
								rowMessage.setTextColor(ThemeManager.getListTextColorInfo());
								rowMessage.setText(
										new StringBuilder()
											.append(points)
											.append(" - ")
											.append(messg)
											.toString()
								);
								rowMessage.setSingleLine(false);
								rowMessage.setWidth(150);
							
								//Collapse a doubled host prefix in icon urls
								if(!Utils.isEmpty(icon)) {
									if(icon.indexOf("https://foursquare.comhttps://foursquare.com") > -1) {
										icon = icon.replace("https://foursquare.comhttps://foursquare.com", "https://foursquare.com");
									}
									ThreadedImageView image = new ThreadedImageView(context);
									image.init(null, null, 
											20, 
											20
									);
									image.setImageUrl(icon);
									image.setGravity(Gravity.CENTER);
									row.addView(image);
								}
								
								if(i++ % 2 == 0) {
									row.setBackgroundDrawable(
										ThemeManager.getDrawableWithRoundCorners(
											confMan.getListColorOdd(), 
											confMan.getListColorOdd(), 
											0.0f, 
											confMan.getListColorEven(), 
											1, 
											255
										)
									);
								}
								
								row.setGravity(Gravity.CENTER_VERTICAL);
								row.setPadding(5, 5, 5, 5);
								row.addView(rowMessage);
								scoreTable.addView(row);
							} catch (Exception e) {
								Logger.logd(TAG, e.getMessage());
							}
						}
					}
				} else { //Error
					MoroToast.makeText(context, checkinDataModel.getError(), Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
				}
						
			} else {
				MoroToast.makeText(context, R.string.error_checking_in, Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
			}
			
			// Runs in every branch, so the header progress never stays on after a response.
			headerBar.setProgressVisibility(View.GONE);
		}
	};
}
