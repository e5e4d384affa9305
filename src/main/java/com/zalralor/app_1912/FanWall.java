/*
 * Shows the fan wall as a tabbed screen with one shared header bar. onCreate sets up the window,
 * background, header and media player, then createTabs fills the tab host with wall, map and
 * photos tabs, each backed by its own activity. The header's refresh button reaches into the
 * nested wall tab to reload its comments. Picture picks started from the header come back through
 * onActivityResult, which turns the picked URI into a file path for the header's upload.
 */
package com.zalralor.app_1912;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.view.View;
import android.view.Window;

import com.zalralor.framework.AbstractTabActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TabView;
import com.zalralor.views.UtilityBar;

public class FanWall extends AbstractTabActivity {

	public static final String TAG = FanWall.class.getName();

	private UtilityBar headerBar;
	private MediaPlayerLayout mediaPlayer;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_layout_header);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));

		super.initBackground();

		findViewById(R.id.progress_component_large).setVisibility(View.GONE);

		headerBar = (UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setRefreshButton(true);
		headerBar.setRefreshListener(new OnRefreshClickListener());
		headerBar.setHeaderTitle(Utils.getTitle("FanWall", context));

		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);

		super.initTabHost();
		// Tab index handed over from before a configuration change, or null on a fresh start.
		lastSelectedIdx = (Integer) getLastNonConfigurationInstance();
		createTabs(false);
	}



	private void createTabs(boolean isRefresh) {
		// Tab 0 is selected before the host is emptied, and the saved or default selection is
		// applied after all three tabs are added.
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();

		// wall tab
		Intent wall = new Intent(this, FanWallActivity.class);
		wall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Passed to the wall tab's activity; onCreate passes false.
		wall.putExtra("com.zalralor.application.refresh", isRefresh);

		TabView tabView = new TabView(context);
		String caption = getString(R.string.wall);
		tabView.init(caption, 0);
		mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(wall));

		// map tab
		Intent map = new Intent(context, FanWallMaps.class);
		TabView mapTabView = new TabView(context);
		caption = getString(R.string.map);
		mapTabView.init(caption, 1);
		mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(mapTabView).setContent(map));

		// photos tab
		Intent photos = new Intent(context, FanWallPhotos.class);
		TabView photosTabView = new TabView(context);
		caption = getString(R.string.photos);
		photosTabView.init(caption, 1);
		mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(photosTabView).setContent(photos));
		
		if (lastSelectedIdx != null) {
			mTabHost.setCurrentTab(lastSelectedIdx);
			lastSelectedIdx = null;
		}
		else {
			mTabHost.setCurrentTab(0);
		}

		headerBar.setCommentButton(true);
		headerBar.setUploadOption(true);
		// Same comment type, band id and "0" that FanWallListAbstract.getComments uses to build
		// its comments URL.
		headerBar.configure(confMan.getCommentType("fanwall"), confMan.getBandId(), "0");
		// Stays disabled until a wall list's commentsReady or error runnable enables it after
		// loading.
		headerBar.setRefreshButtonEnabled(false);
	}

	/**
	 * Nested tabs reach the shared bar through this; FanWallListAbstract gets here through
	 * FanWallActivity's parent.
	 */
	public UtilityBar getHeaderBar() {
		return headerBar;
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getFanwallBackgroundUrl();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mediaPlayer != null)
			mediaPlayer.reattach();
	}

	private class OnRefreshClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String fanwallActivity = FanWallActivity.class.getSimpleName();
			String currentActivity = getCurrentActivity().getLocalClassName();
			// Acts only on the wall tab: the current activity's local class name must match
			// FanWallActivity's simple name, ignoring case. Then the wall's selected sub-tab, a
			// FanWallListAbstract, reloads with forceRefresh true. On the map or photos tab the
			// click does nothing.
			if (currentActivity.equalsIgnoreCase(fanwallActivity)) {
				FanWallActivity activity = (FanWallActivity) getCurrentActivity();
				((FanWallListAbstract)activity.getCurrentActivity()).getComments(true);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed picks are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Only the header bar's picture pick is handled. The returned content URI is turned
			// into a file path for the upload.
			case UtilityBar.PICK_PICTURE_REQUEST:
				if (data.getData() != null)
					headerBar.setUploadPictureUri(getRealPathFromURI(data.getData()));
				break;
			}
		}
	}

	/**
	 * Resolves a content URI to the file path stored in its data column, or null.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { Images.Media.DATA };
		// Asks only for the data column; managedQuery ties the cursor's lifecycle to this
		// activity.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		// A provider may answer with no cursor, no data column or no row: no path then.
		if (cursor == null || cursor.getColumnIndex(Images.Media.DATA) < 0 || !cursor.moveToFirst()) {
			return null;
		}
		// The column was checked above, so this lookup cannot throw.
		int column_index = cursor.getColumnIndexOrThrow(Images.Media.DATA);
		return cursor.getString(column_index);
	}

}
