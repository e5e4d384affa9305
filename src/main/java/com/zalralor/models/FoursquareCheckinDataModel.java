/*
 * Reads a check-in answer from a stream into its error, its message and two lists of rows; each
 * part is optional in the JSON. Malformed text makes the constructor throw.
 */
package com.zalralor.models;

import com.zalralor.helpers.StringHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * A check-in's answer: an error, or the message with the badges (name, description, icon) and
 * scores (points, icon, message) that it earned.
 */
public class FoursquareCheckinDataModel {

	private String error;
	private String message;
	private ArrayList<DataRow> badges;
	private ArrayList<DataRow> scores;

	public FoursquareCheckinDataModel(InputStream is) throws Exception {
		JSONObject answer = new JSONObject(StringHelper.readStream(is));
		// optString gives "" for an absent key, so error and message are never null.
		error = answer.optString("error");
		message = answer.optString("message");
		badges = list(answer, "badges");
		scores = list(answer, "scores");
	}

	private static ArrayList<DataRow> list(JSONObject answer, String key) throws Exception {
		JSONArray array = answer.optJSONArray(key);
		// A missing entry, or one that isn't an array, becomes an empty list, so getBadges and
		// getScores never return null.
		return DataRow.listFromJson(array == null ? new JSONArray() : array);
	}

	public String getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	public ArrayList<DataRow> getBadges() {
		return badges;
	}

	public ArrayList<DataRow> getScores() {
		return scores;
	}
}
