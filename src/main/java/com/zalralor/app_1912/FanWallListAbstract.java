/*
 * Base for the fan wall comment lists, one per sorting tab. onCreate reads the sorting type from
 * the intent, lets the subclass build its list and adapter, and requests the comments feed from
 * Cache with this list as receiver. onDataReady and onDataError post commentsReady or error to the
 * UI thread. commentsReady pushes the rows into the adapter, hides progress, re-enables refresh on
 * the grandparent FanWall's header and registers this list as its comment-posting listener. A
 * successful post triggers a forced reload one second later.
 */
package com.zalralor.app_1912;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.userActions.OnUserActionCommentPost;

import java.util.ArrayList;

public abstract class FanWallListAbstract extends AbstractListActivity implements OnUserActionCommentPost {
	public static final String TAG_ABSTRACT = FanWallListAbstract.class.getName();
	 
	public static final int DIALOG_IMAGE_PREVIEW = 101;

	/**
	 * Carried in the sortingType extra and passed to getCommentsUrl; commentsReady maps -1 to -2
	 * and any other value to -3 for the adapter.
	 */
	public static final int SORTING_BY_DATE = 1;
	public static final int SORTING_BY_LOCATION = -1;

	/**
	 * False until the first commentsReady. It chooses between the full-screen spinner and the
	 * header's progress, and decides whether adapter rows are recycled before new data.
	 */
	protected boolean initialized;
	protected FanWallListAdapterAbstract listAdapter;

	private RelativeLayout progress;
	private LocationHelper locationHelper;
	private int sortingType = SORTING_BY_DATE;
	private String url;
	private CommentsDataModel dataModel;
	private ArrayList<DataRow> comments = new ArrayList<DataRow>();

	protected Runnable commentsReady = new Runnable() {

		@Override
		public void run() {
			// the adapter uses its own sorting codes
			if (sortingType == SORTING_BY_LOCATION)
				listAdapter.setSortingType(-2);
			else
				listAdapter.setSortingType(-3);

			if (initialized) {
				if (listAdapter instanceof FanWallListAdapterSimple
						|| listAdapter instanceof FanWallListAdapterBubbles) {
					listAdapter.recycle(true);
				}
			}

			listAdapter.setComments(comments);
			progressVisibility(View.GONE);

			getCoreActivity().getHeaderBar().setRefreshButtonEnabled(true);
			
			initialized = true;
			hookCommentListener();
			getListView().setSelection(0);
		}
	};
	
	private Runnable error = new Runnable() {

		@Override
		public void run() {
			progressVisibility(View.GONE);
			getCoreActivity().getHeaderBar().setRefreshButtonEnabled(true);
			hookCommentListener();
		}
	};

	private Runnable commentPosted = new Runnable() {

		@Override
		public void run() {
		    getComments(true);
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list);
		// A missing extra yields 0, which commentsReady treats like date sorting.
		sortingType = extras.getInt("com.zalralor.application.sortingType");
		locationHelper = new LocationHelper(this);

		progress = (RelativeLayout) findViewById(R.id.progress_component_large);

		// createList must set listAdapter, since commentsReady uses it without a null check.
		createList();
		getComments(false);
	}



	/**
	 * Creates the specific list to be extended
	 */
	abstract protected void createList();
	
	protected void progressVisibility(int visibility) {
		if (!initialized) {
			progress.setVisibility(visibility);
		}
		else {
			getCoreActivity().getHeaderBar().setProgressVisibility(visibility);
		}
	}

	@Override
	public boolean hasCustomBgImage() {
		FanWallActivity parent = (FanWallActivity)getParent();
		return parent.hasCustomBgImage();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationHelper.stopLocationUpdates();
	}

	@Override
	public boolean onSearchRequested() {
		FanWallActivity parent = (FanWallActivity)getParent();
		return parent.onSearchRequested();
	}


	@Override
	protected void onResume() {
		super.onResume();
		if (initialized) {
			// Clearing the flag first makes the full-screen spinner show and skips row recycling;
			// commentsReady then refills from the current rows and sets the flag again.
			initialized = false;
			progressVisibility(View.VISIBLE);
			handler.post(commentsReady);
		}
	}

	public void getComments(boolean forceRefresh) {
		progressVisibility(View.VISIBLE);
		// Refresh stays disabled until commentsReady or error re-enables it.
		getCoreActivity().getHeaderBar().setRefreshButtonEnabled(false);
		url = confMan.getCommentsUrl(confMan.getCommentType("fanwall"), confMan.getBandId(), "0", sortingType);
		Cache.getInstance().getFeed(url, context, forceRefresh, "FanWall", this, 60000L);

	}

	private void hookCommentListener() {
		getCoreActivity().getHeaderBar().setCommentPostingListener(this);
	}

	private FanWall getCoreActivity() {
		FanWallActivity parent = (FanWallActivity)getParent();
		// Two levels up: this list's parent is FanWallActivity, whose parent is FanWall.
		return (FanWall)parent.getParent();
	}

	@Override
	public void onDataError(Exception exception) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		dataModel = (CommentsDataModel) data;

		// A new shared list replaces the old one before posting, so a commentsReady that is
		// copying the old list into the adapter's items copies it whole.
		comments = new ArrayList<DataRow>(dataModel.getCommentsDataRows());
		
		handler.post(commentsReady);
	}

	@Override
	public void onCommentPostedSuccessfully(String deviceId,
			String guid, String parentId, String commentType) {
	    // commentPosted waits one second, then reloads with forceRefresh true.
	    handler.postDelayed(commentPosted, 1000L);
	}

}
