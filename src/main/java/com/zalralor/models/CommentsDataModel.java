/*
 * A feed of comments, parsed by FeedDataModel; getCommentsDataRows returns the parsed list itself,
 * not a copy.
 */
package com.zalralor.models;

import org.json.JSONException;

import java.util.ArrayList;

public class CommentsDataModel extends FeedDataModel {

	private static final long serialVersionUID = 1L;

	public CommentsDataModel(String json) throws JSONException {
		super(json);
	}

	public ArrayList<DataRow> getCommentsDataRows() {
		return rows;
	}
}
