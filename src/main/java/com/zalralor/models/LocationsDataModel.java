/*
 * A feed of locations, with lookup by id and a two-line address formatter.
 */
package com.zalralor.models;

import com.zalralor.helpers.Utils;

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

	/**
	 * A location's street, then its city, state and postcode; without a state, "Dunmore  D12".
	 */
	public static String getAddress(DataRow location) {
		String street = location.getValue("address");
		// A blank street still leaves the line break, so the city always starts the second line.
		StringBuilder sb = new StringBuilder(Utils.isEmpty(street) ? "" : street.trim()).append("\n");
		sb.append(location.getValue("city"));
		String state = location.getValue("state");
		if (!Utils.isEmpty(state)) {
			sb.append(", ").append(state);
		}
		// Two spaces go before the postcode. For example, street "1 Main St ", city "Dunmore",
		// state "PA" and postcode "D12" give "1 Main St\nDunmore, PA  D12".
		return sb.append("  ").append(location.getValue("postal_code")).toString();
	}
}
