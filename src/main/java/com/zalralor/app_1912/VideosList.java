/*
 * Lists the band's videos. The adapter is made once in onCreate, and each onResume shows the
 * spinner and asks Cache for the videos feed. The answer comes on Cache's thread and is posted to
 * the UI thread, where setItems also rereads the stored lock states. So a video unlocked elsewhere
 * shows its new state on return.
 */
package com.zalralor.app_1912;

import android.os.Bundle;
import android.view.View;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.VideosDataModel;

/**
 * The band's videos. The feed is read on each return, so an unlock made meanwhile shows.
 */
public class VideosList extends AbstractListActivity {

	private VideosListAdapterEnhanced listAdapter;
	private View progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		progress = findViewById(R.id.progress_component_large);
		listAdapter = new VideosListAdapterEnhanced(context, this);
		ViewBuilder.listView(getListView(), listAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		progress.setVisibility(View.VISIBLE);
		// false allows Cache's copy while it is fresh; the lock states are reread from their file
		// either way, so they update even when the feed does not.
		Cache.getInstance().getFeed(confMan.getVideosUrl(), context, false, "Videos", this);
	}

	@Override
	public void onDataReady(final Object data) {
		handler.post(new Runnable() {
			public void run() {
				listAdapter.setItems(((VideosDataModel) data).getVideos());
				progress.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onDataError(Exception exception) {
		handler.post(new Runnable() {
			public void run() {
				progress.setVisibility(View.GONE);
			}
		});
	}
}
