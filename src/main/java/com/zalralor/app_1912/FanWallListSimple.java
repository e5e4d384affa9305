/*
 * Shows the fan wall with plain rows: createList makes a FanWallListAdapterSimple, gives it the
 * screen's background setting and attaches it to the list view.
 */
package com.zalralor.app_1912;

import com.zalralor.helpers.ViewBuilder;

/**
 * The fan wall's comments as simple rows.
 */
public class FanWallListSimple extends FanWallListAbstract {

	@Override
	protected void createList() {
		listAdapter = new FanWallListAdapterSimple(context);
		listAdapter.setListHasBackground(hasCustomBgImage());
		ViewBuilder.listView(getListView(), listAdapter);
	}
}
