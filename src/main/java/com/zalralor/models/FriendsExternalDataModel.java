/*
 * Parses the server's list of outside friends from a stream once, then lets callers split that
 * list by membership and by invitation state.
 */
package com.zalralor.models;

import com.zalralor.helpers.StringHelper;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * An outside account's friends, from the server's answer: twitter_id, nickname, pic, member
 * ("1" when already on the app) and invited ("1" once invited).
 */
public class FriendsExternalDataModel {

	private ArrayList<DataRow> friends;

	public FriendsExternalDataModel(InputStream is) throws Exception {
		friends = DataRow.listFromJson(StringHelper.readStream(is));
	}

	/**
	 * The members (to add) or the others (to invite), invited already or not.
	 */
	public ArrayList<DataRow> getExternalFriendsFiltered(boolean isAdd, boolean invited) {
		ArrayList<DataRow> filtered = new ArrayList<DataRow>();
		for (DataRow friend : friends) {
			// Anything other than exactly "1", including a missing value, counts as false. So
			// isAdd false with invited false picks non-members who were never invited.
			if ("1".equals(friend.getValue("member")) == isAdd && "1".equals(friend.getValue("invited")) == invited) {
				filtered.add(friend);
			}
		}
		return filtered;
	}
}
