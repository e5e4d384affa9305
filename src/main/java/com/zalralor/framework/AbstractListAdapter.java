/*
 * An adapter base over an ArrayList of DataRow. Count, item and id are read straight from items,
 * and the id is just the position. Subclasses fill items, may keep built rows in views, and call
 * notifyDataSetChanged after each change so that cache is emptied before the list redraws.
 */
package com.zalralor.framework;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.zalralor.models.DataRow;

import java.util.ArrayList;

/**
 * A list's adapter over its rows, which also handles the list's item clicks. Subclasses keep
 * their built rows by position in views.
 */
public abstract class AbstractListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	protected Context context;
	protected LayoutInflater mInflater;
	protected ArrayList<DataRow> items = new ArrayList<DataRow>();
	/**
	 * Null until a subclass creates it, which is why notifyDataSetChanged checks it first.
	 */
	protected SparseArray<View> views;
	protected boolean listHasBackground;

	public AbstractListAdapter(Context context) {
		this.context = context;
		// Made from the given context, for subclasses to inflate their rows.
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Rows over a background image are drawn see-through.
	 */
	public void setListHasBackground(boolean listHasBackground) {
		this.listHasBackground = listHasBackground;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id follows the slot rather than the row when rows
		// move.
		return position;
	}

	/**
	 * Clicks do nothing unless a subclass overrides this.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Built rows are kept by position, so a new set of rows drops them.
	 */
	@Override
	public void notifyDataSetChanged() {
		if (views != null) {
			// Emptied before the base tells its observers, so the redraw doesn't pick up a row
			// built for an older item at the same position.
			views.clear();
		}
		super.notifyDataSetChanged();
	}
}
