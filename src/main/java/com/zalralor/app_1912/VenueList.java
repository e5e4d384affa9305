/*
 * Lists places near the device's position and opens a check-in preview for the one tapped.
 * onCreate sets up the header, a hidden no-results panel and the adapter, then calls getVenues.
 * getVenues posts the coordinates and stored credentials from a worker thread. The parsed model
 * reaches onDataReady, which keeps the rows in venues and posts venuesReady to sort them by name
 * and give them to the adapter; failures go through onDataError to the error runnable. onItemClick
 * indexes venues directly, so it must keep the same order the adapter shows.
 */
package com.zalralor.app_1912;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.VenuesDataModel;
import com.zalralor.views.MoroToast;
import com.zalralor.views.UtilityBar;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VenueList extends AbstractListActivity implements AdapterView.OnItemClickListener {
	public static final  String TAG = VenueList.class.getName();
	
	/**
	 * Default service. onCreate replaces it with the type extra when that extra is present and
	 * non-empty; the value goes into the request and on to VenuePreview.
	 */
	private String serviceType = "foursquare";
	private String url;
	
	private RelativeLayout emptyView;
	private RelativeLayout progress;

	private VenueListAdapter venueAdapter;
	private ArrayList<DataRow> venues = new ArrayList<DataRow>();
	private VenuesDataModel dataModel;
	
	private UtilityBar headerBar;
	private LocationHelper locationHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_empty_view);
		//Set the background image or color if exists
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		progress = (RelativeLayout)findViewById(R.id.progress_component_large);
		
		if(extras != null && !Utils.isEmpty(extras.getString("com.zalralor.application.type"))) {
			serviceType = extras.getString("com.zalralor.application.type"); 
		}
		
		venueAdapter = new VenueListAdapter(context);
		venueAdapter.setListHasBackground(hasCustomBgImage());
		
		ViewBuilder.listView(getListView(), venueAdapter, this);
		
		headerBar = (UtilityBar)findViewById(R.id.header_bar);
		headerBar.setIsHeaderBar(true);
		headerBar.setHeaderTitle( getString(R.string.nearby_places) );
		headerBar.configure(null, null, null);
		emptyView = (RelativeLayout)findViewById(R.id.container);
		
		// Stays hidden until venuesReady knows whether the result is empty, so the no-results text
		// does not show while loading.
		emptyView.setVisibility(View.GONE);
		emptyView.setBackgroundDrawable(ThemeManager.getTransparentDrawable());
		
		TextView emptyTitle = (TextView)findViewById(R.id.title);
		emptyTitle.setTextColor(ThemeManager.getListTextColorInfo());
		emptyTitle.setText(getString(R.string.no_results));
		
		TextView emptyBody = (TextView)findViewById(R.id.body);
		emptyBody.setTextColor(ThemeManager.getListTextColorInfo());
		emptyBody.setText(getString(R.string.no_results_found_body_invite));
		findViewById(R.id.post_photo).setVisibility(View.GONE);
		
		((ImageView)findViewById(R.id.icon))
		.setImageResource(R.drawable.checkin_icon);
		// Runs last because venuesReady and error use progress, emptyView and venueAdapter, which
		// must already be set.
		getVenues();
	}
	private void getVenues() {
		
		progress.setVisibility(View.VISIBLE);
		
		// Start listening for location changes
		locationHelper = new LocationHelper(context);
		// Coordinates are read only once here; updates are stopped right after the request thread
		// starts, so later movement does not refresh the list.
		final Double lat = locationHelper.getLat();
		final Double lon = locationHelper.getLon();
		
		url = confMan.getCheckinLocationsUrl(serviceType, "100");
		final HttpClient httpClient = HttpClient.getInstance(context);
		
			
		final PreferenceManager prefMan = new PreferenceManager(context);
		final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", prefMan.getStringPreference("foursquare_username")));
		params.add(new BasicNameValuePair("password", prefMan.getStringPreference("foursquare_pass")));
		params.add(new BasicNameValuePair("lat", Double.toString(lat)));
		params.add(new BasicNameValuePair("lon", Double.toString(lon)));
		params.add(new BasicNameValuePair("service_type", serviceType));
		
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				// Runs off the UI thread; an exception while building VenuesDataModel from the
				// stream goes to onDataError instead of escaping the thread.
				InputStream is = httpClient.postRequestGetInputStream(url, params);
				try {
					VenuesDataModel venuesDataModel = new VenuesDataModel(is);
					onDataReady(venuesDataModel);
				} catch (Exception e) {
					onDataError(e);
				}
			}
			
		}, StringHelper.buildString(TAG, "->", "getVenues()")).start();
		
		locationHelper.stopLocationUpdates();
		
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getLocationsBackgroundUrl();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		showVenueDetail(position);
	}
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	@Override
	public void onDataReady(Object obj) {
		// Called on the worker thread; it only stores the model and rows and leaves every view
		// change to venuesReady, posted through handler.
		dataModel = (VenuesDataModel)obj;
		venues = dataModel.getVenues();
		handler.post(venuesReady);
	}
	
	private Runnable venuesReady = new Runnable() {
		
		@Override
		public void run() {
			// Every row gets "name" as its compare key before Collections.sort, which uses
			// DataRow's natural ordering.
			for(DataRow dr : venues){
				dr.setCompareKey( "name" );
			}
			 Collections.sort(venues);
			// Sorting comes before the adapter copies the list, so adapter position n and
			// venues.get(n) in showVenueDetail are the same row.
			venueAdapter.setVenues(venues);
			emptyView.setVisibility(venues.isEmpty() ? View.VISIBLE : View.GONE);
			progress.setVisibility(View.GONE);
		}
	};
	
	private Runnable error = new Runnable() {
		
		@Override
		public void run() {
			// On failure the empty view stays hidden; only the toast reports the problem.
			MoroToast.makeText(context, R.string.error_getting_venues, Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
			progress.setVisibility(View.GONE);
		}
	};
	
private void showVenueDetail(int position) {
	Intent intent = new Intent(context, VenuePreview.class);
	// The row is flattened into parallel key and value lists because VenuePreview rebuilds it with
	// new DataRow(keys, vals); keys[i] pairs with vals[i].
	DataRow item = venues.get(position);
	
	ArrayList<String> keys = item.getArrayListKeys();
	ArrayList<String> vals = item.getArrayListValues();
	intent.putExtra("com.zalralor.application.keys", keys);
	intent.putExtra("com.zalralor.application.vals", vals);
	intent.putExtra("com.zalralor.application.type", serviceType);
	startActivity(intent);
	
}


}
