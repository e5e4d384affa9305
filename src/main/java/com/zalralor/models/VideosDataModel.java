/*
 * A feed of videos; getVideo finds a row by its "id", using the guid as that id.
 */
package com.zalralor.models;

import org.json.JSONException;

import java.util.ArrayList;

public class VideosDataModel extends FeedDataModel {

	private static final long serialVersionUID = 1L;

	public VideosDataModel(String json) throws JSONException {
		super(json);
	}

	public ArrayList<DataRow> getVideos() {
		return rows;
	}

	public DataRow getVideo(String guid) {
		return findById(guid);
	}
}
