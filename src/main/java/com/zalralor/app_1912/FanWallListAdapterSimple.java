/*
 * Shows comments as plain rows: it supplies only the comment_row layout and leaves the rest to
 * FanWallListAdapterAbstract.
 */
package com.zalralor.app_1912;

import android.content.Context;

/**
 * Comments as simple list rows.
 */
public class FanWallListAdapterSimple extends FanWallListAdapterAbstract {

	public FanWallListAdapterSimple(Context context) {
		super(context);
	}

	@Override
	protected int getRowLayout() {
		return R.layout.comment_row;
	}
}
