/*
 * Shows friend rows with checkboxes and collects the checked rows in adds as the user toggles
 * them. getView builds each row once and caches it by position in views. Once more than ten rows
 * are cached, recycle frees the avatar images of rows above the screen and empties the cache.
 * makeView sets the holder field that getView reads right after it, so the two calls must stay
 * paired. Clicking a row opens FriendsInvite with the title taken from the Intent given to the
 * constructor.
 */
package com.zalralor.app_1912;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.List;

public class FriendsInviteListAdapter extends AbstractListAdapter {

	public static final String TAG = FriendsInviteListAdapter.class.getName();
	/**
	 * Holder of the row most recently built by makeView; each row also keeps its own holder as its
	 * tag, which recycle reads.
	 */
	private ViewHolder holder;
	private boolean selectAllMode;
	/**
	 * The rows currently checked. getAdds returns this same list, so a caller's changes alter the
	 * selection.
	 */
	private List<DataRow> adds = new ArrayList<DataRow>();
    private Intent listIntent;

	
	public FriendsInviteListAdapter(Context context, Intent intent) {
		super(context);
		selectAllMode = false;
        listIntent = intent;
        views = new SparseArray<View>();
	
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

    	// recycle the views if there are more than can be reasonably displayed on the screen
    	if (views.size() > 10) {
    		// Clearing the cache rebuilds every row on its next getView, so the check state is set
    		// again from adds and the listener is attached again.
    		recycle();
    	}
    	
    	View rowView = views.get(position);
    	
    	// Only a row missing from the cache is bound to data; a cached row is returned unchanged,
    	// with its earlier checkbox state.
    	if (rowView == null) {
			
	        rowView = makeView(parent);
		        
			views.put(position, rowView);
	        final DataRow row = items.get(position);

	    	holder.select.setChecked(adds.contains(row));
	        holder.select.setVisibility(View.VISIBLE);
	        holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The contains checks keep each row in adds at most once, whatever order the
					// check events come in.
					if (isChecked && !adds.contains(row)) {
						adds.add(row);
					}
					else if (!isChecked && adds.contains(row)) {
						adds.remove(row);
					}					
				}
			});

	        
	        String val = row.getValue("pic");
	       	if (!Utils.isEmpty(val)) {
	       		holder.avatar.setImageUrl(val);
	        }
	       	else {
	       		// With no picture URL the avatar is hidden rather than left blank.
	       		holder.avatar.setVisibility(View.GONE);
	        }

	    	ViewBuilder.titleText(holder.title, row.getValue("nickname"));
	    			    	
	    	ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.rightArrow);
	 	}

        return rowView;
    }

	
	private View makeView(final ViewGroup parent) {
		View rowView = mInflater.inflate(R.layout.friends_list_row, parent, false);
		holder = new ViewHolder();
		holder.select = (CheckBox) rowView.findViewById(R.id.friend_checkbox);
    	holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
    	holder.avatar.init(null, null, 50, 50);
    	holder.avatar.setRoundedCorner(7f);
    	holder.avatar.setChildImage(R.drawable.icon_overlay);
        holder.title = (TextView) rowView.findViewById(R.id.title);
        holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
        rowView.setTag(holder);
        return rowView;
	}
	
	
	private void recycle() {
		int cnt = views.size();

		for (int i = 0; i < cnt; i++) {
			View view = views.get(views.keyAt(i));
			int[] location = new int[2];
    		view.getLocationOnScreen(location);
    		// A negative y means the row's top lies above the screen's top edge. Only those rows
    		// have their image freed, yet every row is dropped from the cache below.
    		if (location[1] < 0) {
    			ViewHolder vh = (ViewHolder) view.getTag();
    			vh.avatar.recycle();
    			vh.avatar = null;
    		}
		}
		views.clear();
		System.gc();
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, FriendsInvite.class);
    	// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("com.zalralor.application.title", listIntent.getExtras().getString("com.zalralor.application.title"));
		context.startActivity(intent);
	}


	public boolean isSelectAllMode() {
		return selectAllMode;
	}


	public void setSelectAllMode(boolean selectAllMode) {
		
		this.selectAllMode = selectAllMode;
		// Turning the mode on replaces adds with every current item; turning it off leaves adds as
		// it is.
		if (selectAllMode) {
			adds.clear();
			adds.addAll(items);
		}
	}


	public List<DataRow> getAdds() {
		return adds;
	}


	/**
	 * Copies into the existing items list rather than keeping the caller's list. adds is left
	 * alone, so rows checked earlier may remain in it.
	 */
	public void setItems(ArrayList<DataRow> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	private class ViewHolder extends SimpleAvatarRowViewHolder {
        CheckBox select;
    }

}
