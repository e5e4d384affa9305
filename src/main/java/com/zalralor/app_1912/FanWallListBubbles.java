/*
 * Shows the fan wall with bubble rows: createList makes a FanWallListAdapterBubbles, gives it the
 * screen's background setting and attaches it to the list view.
 */
package com.zalralor.app_1912;

import com.zalralor.helpers.ViewBuilder;

/**
 * The fan wall's comments as speech bubbles.
 */
public class FanWallListBubbles extends FanWallListAbstract {

	@Override
	protected void createList() {
		listAdapter = new FanWallListAdapterBubbles(context);
		listAdapter.setListHasBackground(hasCustomBgImage());
		ViewBuilder.listView(getListView(), listAdapter);
	}
}
