/*
 * Loads the band's locations once in onCreate through Cache, using a fresh cached copy if there is
 * one, and keeps the model for the tab content, which reads it with getLocationsDataModel. The map
 * tab is added only after the data arrives, in locationsReady on the UI thread. On failure the
 * spinner hides and a toast reports that there is no data, and no tab is added.
 */
package com.zalralor.app_1912;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractTabActivity;
import com.zalralor.models.LocationsDataModel;
import com.zalralor.views.MoroToast;
import com.zalralor.views.TabView;

/**
 * The band's locations, loaded once and held here for the map in its one tab.
 */
public class Locations extends AbstractTabActivity {

	/**
	 * Null until onDataReady; the tab that reads it is created only after it is set.
	 */
	private LocationsDataModel dataModel;
	private View progress;

	private Runnable locationsReady = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			TabView tabView = new TabView(context);
			String tag = getString(R.string.map);
			tabView.init(tag, 0);
			mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tabView)
					.setContent(new Intent(context, LocationsMap.class)));
		}
	};

	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			MoroToast.makeText(context, R.string.error_msg_no_app_data, Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout_simple);
		initTabHost();
		progress = findViewById(R.id.progress_component_large);
		progress.setVisibility(View.VISIBLE);
		Cache.getInstance().getFeed(confMan.getLocationsUrl(), context, false, "Locations", this);
	}

	public LocationsDataModel getLocationsDataModel() {
		return dataModel;
	}

	@Override
	public void onDataReady(Object data) {
		// Set on Cache's thread before the post, so locationsReady and the tab it opens both see
		// it.
		dataModel = (LocationsDataModel) data;
		handler.post(locationsReady);
	}

	@Override
	public void onDataError(Exception exception) {
		handler.post(error);
	}
}
