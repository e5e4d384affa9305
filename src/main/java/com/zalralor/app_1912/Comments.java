/*
 * Lists the comments on one item. onCreate reads the comment type, then calls readItem (which
 * subclasses override) to fill itemId and parentId. It then builds a simple-row adapter, shows the
 * spinner and asks Cache for the comments feed. Cache answers on its own thread through
 * onDataReady or onDataError, and those only store the result and post a Runnable to the handler,
 * so the adapter and the spinner are touched only on the UI thread.
 */
package com.zalralor.app_1912;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.CommentsDataModel;

/**
 * The comments on an item (extras commentType and guid), newest first, always fetched anew.
 */
public class Comments extends AbstractListActivity {

	public static final String TAG = Comments.class.getName();

	protected String commentType;
	protected String itemId;
	/**
	 * "0" names no parent comment, so the list holds top-level comments; CommentsReplies puts a
	 * comment's id here instead.
	 */
	protected String parentId = "0";
	protected FanWallListAdapterSimple listAdapter;
	private RelativeLayout progress;
	private CommentsDataModel dataModel;

	/**
	 * Runs on the UI thread after the post; dataModel is always set before this is posted.
	 */
	private Runnable commentsReady = new Runnable() {
		public void run() {
			listAdapter.setComments(dataModel.getCommentsDataRows());
			progress.setVisibility(View.GONE);
		}
	};

	/**
	 * On failure only the spinner goes away, so the list keeps what it showed (nothing, on a first
	 * load).
	 */
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);

		commentType = extras.getString("com.zalralor.application.commentType");
		// Must run before the URL is built, since it fills the itemId and parentId that the URL
		// uses.
		readItem();

		listAdapter = new FanWallListAdapterSimple(context);
		listAdapter.setListHasBackground(hasCustomBgImage());
		ViewBuilder.listView(getListView(), listAdapter, null);

		progress.setVisibility(View.VISIBLE);
		String url = confMan.getCommentsUrl(commentType, itemId, parentId, FanWallListAbstract.SORTING_BY_DATE);
		// true makes Cache fetch even when it holds a fresh copy; "FanWall" makes it parse the
		// answer into a CommentsDataModel, which onDataReady casts to.
		Cache.getInstance().getFeed(url, context, true, "FanWall", this);
	}

	/**
	 * The item whose comments are listed, from the extras.
	 */
	protected void readItem() {
		itemId = extras.getString("com.zalralor.application.guid");
	}

	@Override
	public void onDataReady(Object data) {
		dataModel = (CommentsDataModel) data;
		handler.post(commentsReady);
	}

	@Override
	public void onDataError(Exception exception) {
		handler.post(error);
	}
}
