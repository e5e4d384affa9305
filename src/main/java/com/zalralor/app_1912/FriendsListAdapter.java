/*
 * Shows friends with an avatar and a nickname, and in edit mode a checkbox on each row. Row views
 * are built once per position and kept in views, so each checkbox listener stays bound to its
 * row's DataRow. Checking a box adds that row to deletes and unchecking removes it.
 * setSelectAllMode and setSelectNone change deletes directly, and getDeletes hands the list itself
 * to the caller.
 */
package com.zalralor.app_1912;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.FriendsDataModel;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a friends list. In edit mode each row shows a checkbox, and the rows that are
 * checked are collected in deletes.
 */
public class FriendsListAdapter extends AbstractListAdapter {

	private boolean editMode;
	/**
	 * Holds the DataRow objects from items, so contains and remove match rows by DataRow's equals.
	 */
	private List<DataRow> deletes = new ArrayList<DataRow>();

	public FriendsListAdapter(Context context) {
		super(context);
		// With rows kept by position, getView ignores convertView and returns the same view each
		// time for a given position.
		views = new SparseArray<View>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The edit mode and check state below are applied only when a position's row is first
		// built.
		View rowView = views.get(position);
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.friends_list_row, parent, false);
			views.put(position, rowView);
			final DataRow row = items.get(position);
			ViewHolder holder = makeHolder(rowView);

			// The check state is set before the listener is attached, so it never changes deletes.
			holder.select.setChecked(deletes.contains(row));
			holder.select.setVisibility(editMode ? View.VISIBLE : View.GONE);
			holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Removing before adding keeps a row in deletes at most once, whatever
					// sequence of check events arrives.
					deletes.remove(row);
					if (isChecked) {
						deletes.add(row);
					}
				}
			});

			String pic = row.getValue("pic");
			// With no picture the avatar is hidden rather than left blank.
			if (!Utils.isEmpty(pic)) {
				holder.avatar.setImageUrl(pic);
			}
			else {
				holder.avatar.setVisibility(View.GONE);
			}
			ViewBuilder.titleText(holder.title, row.getValue("nickname"));
			ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.rightArrow, false);
		}
		return rowView;
	}

	private ViewHolder makeHolder(View rowView) {
		ViewHolder holder = new ViewHolder();
		holder.select = (CheckBox) rowView.findViewById(R.id.friend_checkbox);
		holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
		holder.avatar.init(null, null, 50, 50);
		holder.avatar.setRoundedCorner(7f);
		holder.avatar.setChildImage(R.drawable.icon_overlay);
		holder.title = (TextView) rowView.findViewById(R.id.title);
		holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
		return holder;
	}

	public void setItems(FriendsDataModel model) {
		// Clears and refills the existing list instead of replacing it, so any other reference to
		// items sees the new friends.
		items.clear();
		items.addAll(model.getFriends());
		notifyDataSetChanged();
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * Turning select-all on puts every row in deletes; turning it off leaves deletes as it is.
	 */
	public void setSelectAllMode(boolean selectAllMode) {
		if (selectAllMode) {
			deletes.clear();
			// Copies every current item, so deletes matches items until a checkbox changes.
			deletes.addAll(items);
		}
	}

	public void setSelectNone() {
		deletes.clear();
		notifyDataSetChanged();
	}

	public List<DataRow> getDeletes() {
		// The list itself, not a copy: changes made by the caller show up here, and later checks
		// show up for the caller.
		return deletes;
	}

	private class ViewHolder extends SimpleAvatarRowViewHolder {
		CheckBox select;
	}
}
