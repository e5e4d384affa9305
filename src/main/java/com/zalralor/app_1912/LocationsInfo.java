/*
 * Shows one location's details as a padded text block: the address from
 * LocationsDataModel.getAddress, then the country and the phone, each on its own line when
 * present.
 */
package com.zalralor.app_1912;

import android.os.Bundle;
import android.widget.TextView;

import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.LocationsDataModel;

/**
 * A location's details (extra object, its row): the address block, then the phone.
 */
public class LocationsInfo extends AbstractActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataRow item = (DataRow) extras.getSerializable("com.zalralor.application.object");
		StringBuilder sb = new StringBuilder(LocationsDataModel.getAddress(item));
		// Example: address "1 Main St", an empty country and phone "555" give "1 Main St\n555",
		// with no blank line for the country.
		append(sb, "\n", item.getValue("country"));
		append(sb, "\n", item.getValue("phone"));
		TextView text = new TextView(context);
		text.setPadding(16, 16, 16, 16);
		ViewBuilder.bodyText(text, sb.toString());
		setContentView(text);
	}

	/**
	 * Adds the value after the separator, unless it is empty.
	 */
	private static void append(StringBuilder sb, String separator, String value) {
		if (!Utils.isEmpty(value)) {
			sb.append(separator).append(value);
		}
	}
}
