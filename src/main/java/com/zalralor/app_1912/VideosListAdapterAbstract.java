/*
 * Base adapter for the videos list. setItems takes the feed's rows and reloads the stored lock
 * map, and getVideoState combines a row's hidden value with that map. OnAvatarClickListener opens
 * VideosPreview for a row. Subclasses build their rows from these.
 */
package com.zalralor.app_1912;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The videos list's rows over the lock states that VideosPreview stores.
 */
public abstract class VideosListAdapterAbstract extends AbstractListAdapter {

	private VideosList videosList;
	/**
	 * Starts empty, so before the first setItems every hidden video reports its feed value.
	 */
	private VideosLockModel lockModel = new VideosLockModel();

	public VideosListAdapterAbstract(Context context, VideosList videosList) {
		super(context);
		this.videosList = videosList;
	}

	/**
	 * Shows the feed's rows, with the lock states stored so far.
	 */
	public void setItems(ArrayList<DataRow> rows) {
		// Stored per band: the file name is the band id followed by a fixed suffix.
		String file = new ConfigurationManager(context).getBandId() + "vlf237459283";
		Object stored = FileSystemAccessor.getInstance().getReadFileToObject(context, file);
		// With nothing stored, the map is empty and the feed's values apply.
		lockModel = stored != null ? (VideosLockModel) stored : new VideosLockModel();
		items = rows;
		notifyDataSetChanged();
	}

	/**
	 * 0 for a shown video; for a hidden one its stored state, else the feed's hidden value
	 * (1 locked, 2 unlocked).
	 */
	protected int getVideoState(DataRow row, int position) {
		String val = row.getValue("hidden");
		// Empty or "0" means the video is shown; any other value marks it hidden.
		if (Utils.isEmpty(val) || val.equals("0")) {
			return 0;
		}
		try {
			// Example: hidden "1" with a stored 2 for id 42 gives 2; with nothing stored for 42 it
			// gives 1.
			Integer stored = lockModel.videosMap.get(Long.parseLong(row.getValue("id")));
			if (stored != null) {
				return stored;
			}
		} catch (NumberFormatException e) {
			// no stored state for a row without a numeric id
		}
		// The feed's own value, used when no state is stored or the id is not numeric.
		return Integer.valueOf(val);
	}

	/**
	 * Opens the video of the row at position; the flag is the caller's and changes nothing here.
	 */
	protected class OnAvatarClickListener implements View.OnClickListener {

		private int position;

		public OnAvatarClickListener(int position, boolean fromImage) {
			this.position = position;
		}

		public void onClick(View v) {
			// Started from the VideosList activity rather than from the adapter's context.
			Intent intent = new Intent(videosList, VideosPreview.class);
			intent.putExtra("com.zalralor.application.guid", items.get(position).getValue("id"));
			videosList.startActivity(intent);
		}
	}

	/**
	 * The lock state of videos by id, kept in a file by VideosPreview.
	 */
	public static class VideosLockModel implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Keys are video ids; the values are what getVideoState returns for those ids.
		 */
		public Map<Long, Integer> videosMap = new HashMap<Long, Integer>();
	}
}
