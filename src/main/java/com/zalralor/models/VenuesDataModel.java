/*
 * Reads the whole stream and parses it into one row per venue; malformed text makes the
 * constructor throw.
 */
package com.zalralor.models;

import com.zalralor.helpers.StringHelper;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The places near the device, from the check-in server's answer: id, name, image, geolat,
 * geolong.
 */
public class VenuesDataModel {

	private ArrayList<DataRow> venues;

	public VenuesDataModel(InputStream is) throws Exception {
		venues = DataRow.listFromJson(StringHelper.readStream(is));
	}

	public ArrayList<DataRow> getVenues() {
		return venues;
	}
}
