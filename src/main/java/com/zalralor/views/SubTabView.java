/*
 * Swaps the tab's colours for list ones: the caption colour in the constructor, and the background
 * after TabView.init, because init sets the tab background that this replaces.
 */
package com.zalralor.views;

import android.content.Context;

import com.zalralor.helpers.ThemeManager;

/**
 * A sub-tab's indicator: as a tab's, on the list colour.
 */
public class SubTabView extends TabView {

	public SubTabView(Context context) {
		super(context);
		caption.setTextColor(ThemeManager.getListTextColorTitle());
	}

	@Override
	public void init(String text, int index) {
		super.init(text, index);
		// This must come after super.init, or init's tab background would overwrite it.
		setBackgroundDrawable(ThemeManager.getListColorStates(1, Boolean.FALSE));
	}
}
