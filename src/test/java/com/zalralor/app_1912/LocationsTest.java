/*
 * Checks the Locations screens against the test server. It covers the map tab's pins and what a
 * tap opens, LocationsPreview's info, comments, share, like, favorite and dial actions, and how
 * missing address parts are left out. It also checks which rows the map drops, where it centres,
 * and the no-data toast. The map() helper starts LocationsMap on its own with a LocationsDataModel
 * built from JSON in its extras, so the filtering can be checked without the server. preview()
 * waits until the Info tab's activity is current before anything reads it.
 */
package com.zalralor.app_1912;

import static com.zalralor.app_1912.AppTestSupport.screenText;
import static com.zalralor.app_1912.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.zalralor.map.LocationsMapItemizedOverlay;
import com.zalralor.models.LocationsDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocationsTest extends AppTestSupport {

	private static final String GUID = "com.zalralor.application.guid";
	@Test
	public void locationsPinsTheMapAndAPinOpensTheLocation() {
		Locations locations = Robolectric.buildActivity(Locations.class).setup().get();
		// The map tab appears only after the locations have loaded.
		waitFor(() -> locations.getCurrentActivity() instanceof LocationsMap);
		MapView map = locations.getCurrentActivity().findViewById(R.id.mapview);
		waitFor(() -> !map.getOverlays().isEmpty());
		LocationsMapItemizedOverlay pins = (LocationsMapItemizedOverlay) map.getOverlays().get(0);
		assertEquals(4, pins.size());
		// No pin lies at (0, 0), so the tap is not handled.
		assertFalse(pins.onTap(new GeoPoint(0, 0), map));
		// GeoPoints take microdegrees, so this is latitude 53.34, longitude -6.26; the pin there
		// is guid "4".
		assertTrue(pins.onTap(new GeoPoint(53340000, -6260000), map));
		assertEquals("4", shadowOf((Activity) locations).getNextStartedActivity().getStringExtra(GUID));
		pins.onTap(new GeoPoint(40742400, -73993700), map);
		Intent open = shadowOf((Activity) locations).getNextStartedActivity();
		assertEquals(LocationsPreview.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra(GUID));

		LocationsPreview preview = preview(open);
		String screen = screenText(preview.getWindow().getDecorView());
		assertTrue(screen, screen.contains("The Lantern Hall\n") && screen.contains("Info\nComments\n"));
		// The lines are address, then "city, state" with two spaces before the postal code, then
		// country, then phone.
		assertEquals("120 West 22nd Street\nNew York, NY  10011\nUSA\n+1 212 555 0101", info(preview));
		// Tab 1 is the comments list.
		preview.getTabHost().setCurrentTab(1);
		waitFor(() -> screenText(preview.getWindow().getDecorView()).contains("The queue at the door."));
		ListView comments = ((CommentsExtension) preview.getCurrentActivity()).getListView();
		comments.getChildAt(0).findViewById(R.id.thumbnail).performClick();
		PhotosGallery gallery = Robolectric.buildActivity(PhotosGallery.class, shadowOf((Activity) preview).getNextStartedActivity()).setup().get();
		waitFor(() -> screenText(gallery.getWindow().getDecorView()).contains("The queue at the door."));

		preview.getTabHost().setCurrentTab(0);
		preview.findViewById(R.id.comment_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.comment_edit)).setText("Front row again");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Posting from the Info tab switches the preview to the comments tab, and the new comment
		// shows there.
		waitFor(() -> preview.getTabHost().getCurrentTab() == 1
				&& screenText(preview.getWindow().getDecorView()).contains("Front row again"));

		preview.findViewById(R.id.share_button).performClick();
		Intent send = shadowOf((Activity) preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is "name - address" with the city line and country, but no phone.
		assertEquals("The Lantern Hall - 120 West 22nd Street\nNew York, NY  10011\nUSA", send.getStringExtra(Intent.EXTRA_TEXT));

		preview.findViewById(R.id.like_button).performClick();
		waitFor(() -> server.posts("like").size() == 1);
		Map<String, String> like = server.posts("like").get(0);
		// A like posts the comment type "Locations" and item id "1".
		assertEquals("Locations/1", like.get("comment_type") + "/" + like.get("item_id"));

		preview.findViewById(R.id.favorite_button).performClick();
		// A newly built preview for the same guid shows the favorite as selected, so the state
		// outlasts the first activity.
		assertTrue(preview(open).findViewById(R.id.favorite_button).isSelected());

		preview.findViewById(R.id.contact_button).performClick();
		Intent dial = shadowOf((Activity) preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone number goes into the tel: URI as written, spaces included.
		assertEquals("tel:+1 212 555 0101", dial.getDataString());
	}

	@Test
	public void emptyStateCountryAndPhoneAreLeftOutOfTheDetails() {
		LocationsPreview harbour = preview(new Intent().putExtra(GUID, "4"));
		// Guid 4 has no state and no country, so the city line is "Dunmore" with no comma, two
		// spaces and the postal code, and the phone follows the city line.
		assertEquals("3 Quay Lane\nDunmore  D12\n+353 1 555 0104", info(harbour));
		harbour.findViewById(R.id.share_button).performClick();
		assertEquals("Harbour Club - 3 Quay Lane\nDunmore  D12",
				shadowOf((Activity) harbour).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		LocationsPreview records = preview(new Intent().putExtra(GUID, "3"));
		assertEquals("8 Maple Street\nBrooklyn, NY  11201\nUSA", info(records));
		// Guid 3 has no phone, so the contact button is disabled.
		assertFalse(records.findViewById(R.id.contact_button).isEnabled());
	}

	@Test
	public void theMapLeavesOutOnlyRowsAtZeroZeroAndCentresOnTheFirstPin() throws Exception {
		MapView map = map("[" + row("0", "0") + "," + row("0.000", "0") + "," + row("0", "30.5") + "," + row("-12.5", "0")
				+ "," + row("51.123456789", "0") + ",{\"name\":\"no address\",\"lat\":\"1\",\"lon\":\"1\"}]");
		// Of six rows, "0,0" and "0.000,0" are dropped because both coordinates are zero as
		// numbers; rows with only one zero coordinate, and the row with no address, are kept,
		// which leaves 4.
		assertEquals(4, ((LocationsMapItemizedOverlay) map.getOverlays().get(0)).size());
		// The snippet of the first kept pin (0, 30.5) is the address, then the city with two
		// spaces and the postal code.
		assertEquals("a\nc  p", ((LocationsMapItemizedOverlay) map.getOverlays().get(0)).getItem(0).getSnippet());
		// The map centres on the first kept pin: longitude 30.5 × 1,000,000 = 30500000.
		assertEquals(30500000, map.getMapCenter().getLongitudeE6());
		assertEquals(9, map.getZoomLevel());
	}

	@Test
	public void noLocationsShowTheNoDataToast() throws Exception {
		assertTrue(map("[]").getOverlays().isEmpty());
		assertEquals("No locations to show.", ShadowToast.getTextOfLatestToast());

		// The toast is cleared so the check below cannot see the earlier one.
		ShadowToast.reset();
		server.stop();
		Locations locations = Robolectric.buildActivity(Locations.class).setup().get();
		waitFor(() -> "No locations to show.".equals(ShadowToast.getTextOfLatestToast()));
		// A failed load shows the same toast and adds no tabs.
		assertEquals(0, locations.getTabHost().getTabWidget().getTabCount());
	}

	/** LocationsMap on its own, with the locations in its extras. */
	private static MapView map(String json) throws Exception {
		Intent intent = new Intent().putExtra("com.zalralor.application.object", new LocationsDataModel(json));
		Activity map = Robolectric.buildActivity(LocationsMap.class, intent).setup().get();
		// Idled so that the map work posted during setup runs before the overlays are read.
		shadowOf(Looper.getMainLooper()).idle();
		return map.findViewById(R.id.mapview);
	}

	private static String row(String lat, String lon) {
		return "{\"name\":\"n\",\"address\":\"a\",\"city\":\"c\",\"postal_code\":\"p\",\"lat\":\"" + lat + "\",\"lon\":\"" + lon + "\"}";
	}

	private static LocationsPreview preview(Intent intent) {
		LocationsPreview preview = Robolectric.buildActivity(LocationsPreview.class, intent).setup().get();
		waitFor(() -> preview.getCurrentActivity() instanceof LocationsInfo);
		return preview;
	}

	/** The Info tab's text. */
	private static String info(LocationsPreview preview) {
		// The Info tab's content view holds a single TextView that carries the whole details text.
		ViewGroup content = preview.getCurrentActivity().findViewById(android.R.id.content);
		return ((TextView) content.getChildAt(0)).getText().toString();
	}
}
