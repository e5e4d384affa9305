/*
 * Builds a centred caption view; init then sets the text, tag and background. Callers can read the
 * tab's place back through getTag, as an Integer.
 */
package com.zalralor.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;

/**
 * A tab's indicator: its caption on the navigation colour, in the highlight colour when
 * selected. The index is the tab's place, kept as its tag.
 */
public class TabView extends LinearLayout {

	protected TextView caption;

	public TabView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		// The padding values are in pixels, not density-independent units.
		setPadding(8, 12, 8, 12);
		caption = new TextView(context);
		caption.setTextColor(ThemeManager.Button.textColor());
		addView(caption);
	}

	public void init(String text, int index) {
		caption.setText(text);
		setTag(index);
		setBackgroundDrawable(ThemeManager.getTabBackground());
	}
}
