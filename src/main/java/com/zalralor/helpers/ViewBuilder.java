/*
 * Static helpers that colour and wire the app's common views from ThemeManager, so ThemeManager
 * must be set up before any of them runs. List rows alternate colours by position, and when the
 * list sits over a background image they are drawn at alpha 170 instead of 255. Clickable rows
 * keep their pressed state and their arrow. editText and onFocusChangeListener work as a pair: one
 * shows the placeholder, the other clears and restores it.
 */
package com.zalralor.helpers;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.app_1912.R;
import com.zalralor.framework.AbstractListAdapter;

/**
 * Styles the app's common views with the theme's colours.
 */
public class ViewBuilder {

	public static void windowBackground(View view) {
		// A null view is ignored.
		if (view != null) {
			view.setBackgroundColor(ThemeManager.getWindowColor());
		}
	}

	/**
	 * A click runs the action, when there is one.
	 */
	public static void button(Button button, String text, final Runnable action) {
		button.setText(text);
		button.setTextColor(ThemeManager.Button.textColor());
		button.setBackgroundDrawable(ThemeManager.getNavigationBackground(Boolean.FALSE));
		// A null action leaves any earlier click listener in place.
		if (action != null) {
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					action.run();
				}
			});
		}
	}

	public static void titleText(TextView view, String text) {
		view.setText(text);
		view.setTextColor(ThemeManager.getListTextColorTitle());
	}

	public static void infoText(TextView view, String text, boolean show) {
		view.setText(text);
		view.setTextColor(ThemeManager.getListTextColorInfo());
		// show only ever makes the view visible; false leaves its visibility as it was.
		if (show) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public static void bodyText(TextView view, String text) {
		view.setText(text);
		view.setTextColor(ThemeManager.getListTextColorTitle());
	}

	/**
	 * A placeholder shown in the field until it takes focus, and again when left empty.
	 */
	public static void editText(EditText view, String placeholder, View.OnFocusChangeListener listener) {
		// The placeholder is real text, so code reading the field must compare against it.
		view.setText(placeholder);
		view.setOnFocusChangeListener(listener);
	}

	public static View.OnFocusChangeListener onFocusChangeListener(final String placeholder) {
		return new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				EditText edit = (EditText) v;
				String text = edit.getText().toString().trim();
				// The comparison uses trimmed text, so only the placeholder is cleared on focus
				// and anything the user typed stays.
				if (hasFocus && text.equals(placeholder)) {
					edit.setText("");
				} else if (!hasFocus && text.length() == 0) {
					edit.setText(placeholder);
				}
			}
		};
	}

	public static void listView(ListView listView, AbstractListAdapter adapter) {
		// The adapter also takes the clicks, through its onItemClick.
		listView(listView, adapter, adapter);
	}

	public static void listView(ListView listView, ListAdapter adapter, AdapterView.OnItemClickListener listener) {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
		listView.setDivider(ThemeManager.getListDivider());
		// A divider 1 pixel high in the theme's divider colour.
		listView.setDividerHeight(1);
		// A transparent cache hint, so the list doesn't fill with a solid colour while it scrolls
		// over a background.
		listView.setCacheColorHint(0);
	}

	public static void listViewRow(View row, int position, boolean listHasBackground, ImageView rightArrow) {
		listViewRow(row, position, listHasBackground, rightArrow, true);
	}

	/**
	 * Alternating row colours, see-through over a background image; a row that isn't clickable
	 * has no pressed state and no arrow.
	 */
	public static void listViewRow(View row, int position, boolean listHasBackground, ImageView rightArrow,
			boolean clickable) {
		Drawable background = ThemeManager.getListColorStates(position, listHasBackground ? 170 : 255, Boolean.FALSE);
		// A row that isn't clickable gets only the drawable for its current state, the plain row
		// colour, so it never shows the highlight.
		row.setBackgroundDrawable(clickable ? background : background.getCurrent());
		if (rightArrow != null) {
			rightArrow.setBackgroundDrawable(ThemeManager.getArrowRight());
			rightArrow.setVisibility(clickable ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * A row with an icon and a label that acts when clicked.
	 */
	public static void actionRow(View row, String text, int iconId, int position) {
		((ImageView) row.findViewById(R.id.action_icon)).setImageResource(iconId);
		titleText((TextView) row.findViewById(R.id.action_text), text);
		// Action rows are always opaque and clickable, with their arrow shown.
		listViewRow(row, position, false, (ImageView) row.findViewById(R.id.right_arrow));
	}

	public static View viewListColorBackground(View view, int index, boolean listHasBackground) {
		// The same colours a clickable row gets, without any arrow.
		view.setBackgroundDrawable(ThemeManager.getListColorStates(index, listHasBackground ? 170 : 255, Boolean.FALSE));
		return view;
	}
}
