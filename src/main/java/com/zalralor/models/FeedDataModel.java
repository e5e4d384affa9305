/*
 * Parses a feed once, at construction, into rows that subclasses hand out under their own names;
 * findById scans those rows in feed order.
 */
package com.zalralor.models;

import org.json.JSONException;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A feed of the app's server: a JSON array of flat objects, one DataRow each.
 */
public class FeedDataModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared with subclasses, whose getters return this same list.
	 */
	protected ArrayList<DataRow> rows;

	public FeedDataModel(String json) throws JSONException {
		rows = DataRow.listFromJson(json);
	}

	public int getCount() {
		return rows.size();
	}

	/**
	 * The row whose "id" is the given one, or null.
	 */
	protected DataRow findById(String id) {
		for (DataRow row : rows) {
			// Rows without an "id" are skipped, a null id matches no row, and with duplicate ids
			// the first in feed order wins.
			if (row.getValue("id") != null && row.getValue("id").equals(id)) {
				return row;
			}
		}
		return null;
	}
}
