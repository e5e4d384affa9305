package com.zalralor.models;

import org.json.JSONException;

import java.util.ArrayList;

public class LocationsDataModel extends FeedDataModel {

	private static final long serialVersionUID = 1L;

	public LocationsDataModel(String json) throws JSONException {
		super(json);
	}

	public ArrayList<DataRow> getLocations() {
		return rows;
	}

	public DataRow getLocation(String id) {
		return findById(id);
	}
}
