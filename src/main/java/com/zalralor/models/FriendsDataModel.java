/*
 * A feed of friends, parsed by FeedDataModel; getFriends returns the live row list.
 */
package com.zalralor.models;

import org.json.JSONException;

import java.util.ArrayList;

public class FriendsDataModel extends FeedDataModel {

	private static final long serialVersionUID = 1L;

	public FriendsDataModel(String json) throws JSONException {
		super(json);
	}

	public ArrayList<DataRow> getFriends() {
		return rows;
	}
}
