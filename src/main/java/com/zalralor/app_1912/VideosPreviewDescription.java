/*
 * Shows the description and optional buy link that VideosPreview's Description tab passes in, as a
 * short list. Nothing is loaded, so the progress spinner is hidden at once, and the adapter gets
 * both extras before ViewBuilder attaches it to the list.
 */
package com.zalralor.app_1912;

import android.os.Bundle;
import android.view.View;

import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.ViewBuilder;

public class VideosPreviewDescription extends AbstractListActivity {

	public static final String TAG = VideosPreviewDescription.class.getName();
	
	private VideosPreviewDescriptionListAdapter listAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
		findViewById(R.id.progress_component_large).setVisibility(View.GONE);
		
		listAdapter = new VideosPreviewDescriptionListAdapter(context);
		listAdapter.setListHasBackground(hasCustomBgImage());
		listAdapter.setDescription(extras.getString("com.zalralor.application.description"));
		listAdapter.setBuyUrl(extras.getString("com.zalralor.application.buyUrl"));
		
		ViewBuilder.listView(getListView(), listAdapter);
	}
	
}
