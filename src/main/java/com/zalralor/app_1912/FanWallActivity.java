/*
 * Shows the comments list inside FanWall's wall tab twice, once sorted by date and once by
 * location. It picks the bubble or the simple list activity from the configured fan wall style. On
 * each resume it starts a fresh LocationHelper and, on a background thread, posts the device id
 * with the current latitude and longitude to the location logger. It stops location updates once
 * that post returns. Its parent must be a FanWall, which supplies the background image check and
 * the header bar's refresh button.
 */
package com.zalralor.app_1912;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractTabActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.views.SubTabView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FanWallActivity extends AbstractTabActivity {

	public static final String TAG = FanWallActivity.class.getName();

	private LocationHelper locationHelper;

	/**
	 * Posted to the UI thread after the location post; it reads the field when it runs, so it
	 * stops whichever helper is current then.
	 */
	private Runnable locationLogged = new Runnable() {
		
		@Override
		public void run() {
			locationHelper.stopLocationUpdates();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tab_layout_simple);

		findViewById(R.id.progress_component_large).setVisibility(View.GONE);

		super.initSubTabHost();

		lastSelectedIdx = (Integer)getLastNonConfigurationInstance();
		createTabs();
		
	}

	private void createTabs() {
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		
		Class<?> clazz = null;
		// Style names match ignoring case: BubbleStyle and Bubble2Style get the bubble list, and
		// any other style gets the simple list.
		if (confMan.getFanwallStyle().equalsIgnoreCase("BubbleStyle") || confMan.getFanwallStyle().equalsIgnoreCase("Bubble2Style")) {
			clazz = FanWallListBubbles.class;
		}
		else {
			clazz = FanWallListSimple.class;
		}
		
		// recent tab
		Intent intent = new Intent(this, clazz);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The list reads this in onCreate as its sortingType: 1 here, -1 for the near-me tab.
		intent.putExtra("com.zalralor.application.sortingType", FanWallListAbstract.SORTING_BY_DATE);

		SubTabView tabView = new SubTabView(this);
		String caption = getString(R.string.recent);
		tabView.init(caption,  0);
		mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(intent));

		Intent nearIntent = new Intent(this, clazz);
		nearIntent.putExtra("com.zalralor.application.sortingType", FanWallListAbstract.SORTING_BY_LOCATION);

		SubTabView nearTabView = new SubTabView(this);
		caption = getString(R.string.near_me);
		nearTabView.init(caption, 1);
		mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(nearTabView).setContent(nearIntent));

		if (lastSelectedIdx != null) {
			mTabHost.setCurrentTab(lastSelectedIdx);
			lastSelectedIdx = null;
		}
		else {
			mTabHost.setCurrentTab(0);
		}

	}

	@Override
	public boolean hasCustomBgImage() {
		// Valid only inside FanWall's tab host, since getParent is cast to FanWall.
		FanWall parent = (FanWall)getParent();
		return parent.hasCustomBgImage();
	}

	/**
	 * A new LocationHelper is created on every resume, once the previous one's updates are
	 * stopped. The device id and the current coordinates are posted off the UI thread.
	 */
	private void logLocation() {
		if (locationHelper != null) {
			locationHelper.stopLocationUpdates();
		}
		locationHelper = new LocationHelper(context);

		Thread t = ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				String url = confMan.getLocationLoggerUrl();

				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("device_id", deviceId));
				// Coordinates are read on the background thread from the helper created just
				// before, whatever it holds at that moment.
				params.add(new BasicNameValuePair("latitude", Double.toString(locationHelper.getLat())));
				params.add(new BasicNameValuePair("longitude", Double.toString(locationHelper.getLon())));

				HttpClient httpClient = HttpClient.getInstance(context);
				httpClient.postRequest(url, params);
				handler.post(locationLogged);
			}

		}, StringHelper.buildString(TAG, "->", "logLocation()"));
		t.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		logLocation();
		FanWall parent = (FanWall)getParent();
		// The refresh button is shown again each time this tab resumes.
		parent.getHeaderBar().setRefreshButtonVisibility(View.VISIBLE);
	}

}
