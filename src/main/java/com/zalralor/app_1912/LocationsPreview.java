/*
 * Detail screen for one location, chosen by the guid in the launch extras. onCreate sets up the
 * header and utility bars, then asks the shared Cache for the detail feed with this activity as
 * listener. onDataReady picks the row out of the model and posts locationReady, which fills the
 * header, sharing and contact data and builds an Info tab and a Comments tab. onDataError only
 * hides the spinner. After a comment is posted the tabs are rebuilt with Comments selected.
 */
package com.zalralor.app_1912;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractTabActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.LocationsDataModel;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageView;
import com.zalralor.views.UtilityBar;

public class LocationsPreview extends AbstractTabActivity 
		implements  OnUserActionCommentPost 
{
	public static final String TAG = LocationsPreview.class.getName();
	private RelativeLayout progress;
	private LinearLayout header;
	private String id;
	private ThreadedImageView headerImage;
	private LocationsDataModel dataModel;
	private DataRow item;
	private UtilityBar utilityBar, headerBar;
	
	private Runnable locationReady = new Runnable()
	{
		public void run()
		{
			String image = item.getValue("imgurl");
			// An empty value or the literal "0" both mean no image; then the whole header block is
			// hidden, not just the image view.
			if (Utils.isEmpty(image) || image.equals("0")){
				header.setVisibility(View.GONE);
				headerImage.setVisibility(View.GONE);
			}else{
				headerImage.init(null, null, null, 150);	
				headerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				headerImage.setImageUrl(image);
			}
				
			String name = item.getValue("name");
			String country = item.getValue("country");
			headerBar.setHeaderTitle(name);
			
			StringBuffer loc = new StringBuffer(LocationsDataModel.getAddress(item));
			if (!Utils.isEmpty(country)) {
				loc.append("\n").append(country);
			}
			
			// Sharing text is name, " - ", address, then country on a new line, e.g. "Cafe - Main
			// St\nNorway".
			StringBuffer sb = new StringBuffer(name).append(" - ").append(loc);
			
			headerBar.setSharingParams(name, sb.toString(), "like","Locations");
			utilityBar.setSharingParams(name, sb.toString(), "text/html","Locations");
			utilityBar.setContactItem(item);
			
			// Tabs are built only here, after the row exists, because the Info tab's intent
			// carries the row itself.
			createTabs(false);

			progress.setVisibility(View.GONE);
		}
	};	
	
	private Runnable error = new Runnable()
	{
		public void run()
		{
			progress.setVisibility(View.GONE);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabbed_detail_view);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));

		super.initBackground();
		super.initTabHost();
		
		// Tab index kept across a configuration change; null on a fresh start. It is used once by
		// createTabs and then cleared.
		lastSelectedIdx = (Integer) getLastNonConfigurationInstance();
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		headerImage = (ThreadedImageView) findViewById(R.id.header_image);
		header = (LinearLayout) findViewById(R.id.header_container);
		// In landscape the header starts hidden; locationReady can also hide it when there is no
		// image, but never shows it again.
		if (Utils.isLandscapeMode(context)){
			header.setVisibility(View.GONE);
		}else{
			header.setVisibility(View.VISIBLE);
		}
		
		id = extras.getString("com.zalralor.application.guid");
		headerBar =(UtilityBar) findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setLikeButton(true);
		headerBar.setController("LocationsDetailViewController");
		headerBar.setHeaderTitle(getString(R.string.locations));
		// Both bars are configured before the data loads, using only the guid, so their buttons
		// work independently of the feed.
		headerBar.configure(confMan.getCommentType("locations"), id, "0");
		
		utilityBar = (UtilityBar) findViewById(R.id.utility_bar);
		utilityBar.setSharingButton(true);
		utilityBar.setCommentButton(true);
		utilityBar.setFavoriteButton(true);
		utilityBar.setCommentPostingListener(this);
		utilityBar.setController("LocationsDetailViewController");
		utilityBar.setContactOption(true);
		utilityBar.configure(confMan.getCommentType("locations"), id, "0");
		getLocation();
	}
		
	private void getLocation()
	{
		progress.setVisibility(View.VISIBLE);
		String url = confMan.getLocationsDetailUrl(id);
		// Results arrive asynchronously through onDataReady or onDataError; the spinner shown
		// above stays until one of them posts its runnable.
		Cache.getInstance().getFeed(url, context, false, "Locations", this, 60000L);
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getLocationsBackgroundUrl();
	}
	 
	@Override
	public void onDataError(Exception e)
	{
		handler.post(error);
	}
	
	@Override
	public void onDataReady(Object data) {
		dataModel = (LocationsDataModel) data;
		// UI changes are made in locationReady through the handler, not directly in this callback.
		item = dataModel.getLocation(id);
		handler.post(locationReady);
	}
	
	private void createTabs(boolean isReloadComments) {
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		
		// Info
		Intent infoIntent = new Intent(context, LocationsInfo.class);
		infoIntent.putExtra("com.zalralor.application.object", item);
		TabView tabView = new TabView(this);
		String tag = getString(R.string.info);
		tabView.init(tag, 0);
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tabView)
		        .setContent(infoIntent));
		
		// Comments
		Intent commentsIntent = new Intent(context, CommentsExtension.class);

		// Set only on the rebuild after a posted comment, so the Comments activity is launched
		// with FLAG_ACTIVITY_CLEAR_TOP.
		if (isReloadComments) {
			commentsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		commentsIntent.putExtra("com.zalralor.application.commentType", confMan.getCommentType("locations"));
		commentsIntent.putExtra("com.zalralor.application.guid", id);
		commentsIntent.putExtra("com.zalralor.application.backgroundparent", true);
		
		tabView = new TabView(this);
		tag = getString(R.string.comments);
		tabView.init(tag, 1);
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tabView)
			        .setContent(commentsIntent));
		
		// Priority: a comment reload selects Comments, else a saved index is restored once, else
		// Info; clearing lastSelectedIdx keeps later rebuilds from jumping back to it.
		if (isReloadComments) {
			mTabHost.setCurrentTab(1);

		} else if (lastSelectedIdx != null) {
			mTabHost.setCurrentTab(lastSelectedIdx);
			lastSelectedIdx = null;

		} else {
			mTabHost.setCurrentTab(0);
		}
	}

	@Override
	public void onCommentPostedSuccessfully(String deviceId, String guid,
			String parentId, String commentType) {
		
		// Rebuilding with true recreates the Comments tab and selects it, so the new comment
		// shows.
		createTabs(true);		
	}
}
