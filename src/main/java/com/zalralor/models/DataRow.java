/*
 * Holds a feed row as two parallel lists, keys and values, filled from a flat JSON object or from
 * given lists. getValue finds a key by linear search. Rows can be sorted once setCompareKey names
 * a key; compareTo then orders them by that key's value and puts missing values last.
 */
package com.zalralor.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * One row of a feed: its keys and their string values, in order. Rows sort by the value of
 * their compare key, ignoring case.
 */
public class DataRow implements Serializable, Comparable<DataRow> {

	private static final long serialVersionUID = 1L;

	private ArrayList<String> keys;
	private ArrayList<String> values;
	private String compareKey;

	public DataRow(ArrayList<String> keys, ArrayList<String> values) {
		// The lists are copied, so later changes to the caller's lists don't reach the row.
		this.keys = new ArrayList<String>(keys);
		this.values = new ArrayList<String>(values);
	}

	/**
	 * A flat JSON object of strings.
	 */
	public DataRow(JSONObject object) {
		keys = new ArrayList<String>();
		values = new ArrayList<String>();
		for (Iterator<String> it = object.keys(); it.hasNext();) {
			String key = it.next();
			keys.add(key);
			// A JSON null becomes a Java null rather than text; numbers and booleans are kept as
			// their string form through optString.
			values.add(object.isNull(key) ? null : object.optString(key));
		}
	}

	/**
	 * The rows of a feed: a JSON array of flat objects.
	 */
	public static ArrayList<DataRow> listFromJson(String json) throws JSONException {
		return listFromJson(new JSONArray(json));
	}

	public static ArrayList<DataRow> listFromJson(JSONArray array) throws JSONException {
		ArrayList<DataRow> rows = new ArrayList<DataRow>();
		for (int i = 0; i < array.length(); i++) {
			rows.add(new DataRow(array.getJSONObject(i)));
		}
		return rows;
	}

	/**
	 * Null when the row has no such key.
	 */
	public String getValue(String key) {
		// With duplicate keys the first one wins; a key that isn't there gives index -1 and so
		// null.
		int i = keys.indexOf(key);
		return i < 0 ? null : values.get(i);
	}

	/**
	 * Both getters return the row's own lists, so changes made through them change the row.
	 */
	public ArrayList<String> getArrayListKeys() {
		return keys;
	}

	public ArrayList<String> getArrayListValues() {
		return values;
	}

	public void setCompareKey(String compareKey) {
		this.compareKey = compareKey;
	}

	@Override
	public int compareTo(DataRow other) {
		// With no compare key set, both lookups search for a null key, which rows parsed from JSON
		// never have, so every pair compares as 0.
		String mine = getValue(compareKey);
		String theirs = other.getValue(compareKey);
		if (mine == null || theirs == null) {
			// A null value sorts after a present one: mine null and theirs "b" gives 1, so this
			// row goes later; both null gives 0.
			return mine == null ? (theirs == null ? 0 : 1) : -1;
		}
		return mine.compareToIgnoreCase(theirs);
	}
}
