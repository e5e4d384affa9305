/*
 * Drives the FanWall screen end to end against the test server. The main test covers the tab
 * labels, the music button, the Recent and Near me lists, posting from the header dialog, replies,
 * the photo gallery, the map tab and the photos grid. Further tests cover the bubble list style,
 * attaching a picture through request 1001, and a refresh while the server is down. Each test
 * starts from setUp's fully created FanWall with fine location granted. The row helpers read
 * children straight from the ListView, which only works because the h2000dp qualifier lays out
 * every row at once.
 */
package com.zalralor.app_1912;

import static com.zalralor.app_1912.AppTestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.zalralor.helpers.HttpClient;
import com.zalralor.views.MediaPlayerLayout;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A 2000dp tall screen makes every list row a child of its ListView, which row() and titles() rely
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FanWallTest extends AppTestSupport {

	/**
	 * Prefix of the intent extra keys the screens read, such as E + "thisId".
	 */
	private static final String E = "com.zalralor.application.";
	private ActivityController<FanWall> controller;
	private FanWall fanWall;

	@Before
	public void setUp() {
		// Granted before the activity is built, so FanWall can register for location updates; the
		// simulated location later in the test depends on this.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// setup() runs create, start, resume and makes the window visible, so views can be clicked
		// at once.
		controller = Robolectric.buildActivity(FanWall.class).setup();
		fanWall = controller.get();
	}

	@Test
	public void fanWallFromTheLauncher() {
		assertEquals("Wall\nMap\nPhotos\n", screenText(fanWall.getTabHost().getTabWidget()));
		FanWallActivity wall = (FanWallActivity) fanWall.getCurrentActivity();
		assertEquals("Recent\nNear me\n", screenText(wall.getTabHost().getTabWidget()));
		TextView music = (TextView) fanWall.findViewById(R.id.music_button);
		// The music starts by itself. The button reads "Pause" only once the player has prepared,
		// which needs the MediaInfo that startServer registered.
		waitFor(() -> music.getText().toString().equals("Pause"));
		// config.xml ships the simple style
		FanWallListSimple recent = (FanWallListSimple) wall.getCurrentActivity();
		waitFor(() -> titles(recent).equals(asList("Mara", "Lena", "Dex", "Iris", "Tobin")));

		postFromHeader("First time here!", "Comment posted");
		// The dialog's comment shows as the newest row under the author Guest.
		waitFor(() -> titles(recent).get(0).equals("Guest"));
		assertEquals("First time here!", text(row(recent, 0), R.id.text));

		// Posted directly as another device, so the wall only learns of it through the refresh
		// below. The server answers with the body "true".
		List<NameValuePair> other = new ArrayList<NameValuePair>(asList(new BasicNameValuePair("device_id", "device-6"),
				new BasicNameValuePair("comment_type", "FanWall"), new BasicNameValuePair("item_id", "1912"),
				new BasicNameValuePair("parent_id", "0"), new BasicNameValuePair("comment", "Hi all")));
		assertEquals("true", HttpClient.getInstance(fanWall).postRequest(server.baseUrl() + "comments/post", other));
		View refresh = fanWall.findViewById(R.id.refresh_button);
		assertTrue(refresh.isEnabled());
		refresh.performClick();
		waitFor(() -> titles(recent).contains("Quinn"));

		// After the refresh the list is Quinn, Guest, Mara, Lena, Dex, Iris, Tobin, so Tobin is at
		// position 6; the id argument is 6 as well.
		View tobin = row(recent, 6);
		recent.getListView().performItemClick(tobin, 6, 6);
		Intent replies = next(CommentsReplies.class);
		// Tobin's comment has the server id "1", which the replies screen receives as thisId.
		assertEquals("1", replies.getStringExtra(E + "thisId"));
		CommentsReplies repliesScreen = Robolectric.buildActivity(CommentsReplies.class, replies).setup().get();
		ListView repliesList = repliesScreen.getListView();
		waitFor(() -> repliesList.getChildCount() == 2);
		assertEquals("Agreed!", text(row(repliesList, 0), R.id.text));
		assertEquals("Same here, best night of the tour.", text(row(repliesList, 1), R.id.text));

		// newest first, photo 1 comes after photo 3
		tobin.findViewById(R.id.thumbnail).performClick();
		PhotosGallery gallery = gallery(next(PhotosGallery.class), "Saw you at the Lantern Hall last night, what a show!");
		// Tobin's photo is the last in the gallery's order, so next is disabled and previous leads
		// to the older caption.
		assertFalse(gallery.findViewById(R.id.next).isEnabled());
		gallery.findViewById(R.id.previous).performClick();
		assertEquals("Front row again!", text(gallery.findViewById(android.R.id.content), R.id.caption));

		// a fix arrives, a video stops the music; coming back, the wall logs the fix and the bar shows the music
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.741);
		here.setLongitude(-73.990);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
		MediaPlayerLayout.mediaStreamer.pause();
		controller.pause().resume();
		assertEquals("Play", music.getText().toString());
		// The app sends the latitude as the form field string "40.741", not as a number.
		waitFor(() -> server.posts("location/log").stream().anyMatch(p -> p.get("latitude").equals("40.741")));
		// Tab 1 of the wall is Near me.
		wall.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		FanWallListSimple near = (FanWallListSimple) wall.getCurrentActivity();
		// the two new comments (no location, posted within a second or so) come before Mara's and Iris's
		waitFor(() -> titles(near).size() == 7);
		assertEquals(asList("Tobin", "Dex", "Lena"), titles(near).subList(0, 3));
		assertEquals(asList("Mara", "Iris"), titles(near).subList(5, 7));
		// Opened from Near me, the same photo is now first: next is enabled and previous is not,
		// because the gallery keeps the order of the list that opened it.
		row(near, 0).findViewById(R.id.thumbnail).performClick();
		gallery = gallery(next(PhotosGallery.class), "Saw you at the Lantern Hall last night, what a show!");
		assertTrue(gallery.findViewById(R.id.next).isEnabled());
		assertFalse(gallery.findViewById(R.id.previous).isEnabled());

		// Tab 1 of FanWall itself is the map.
		fanWall.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		MapView map = (MapView) fanWall.getCurrentActivity().findViewById(R.id.mapview);
		waitFor(() -> !map.getOverlays().isEmpty());
		assertEquals(3, ((ItemizedOverlay<?>) map.getOverlays().get(0)).size());
		// centred on the newest located comment, in Los Angeles
		assertEquals(34052200, map.getMapCenter().getLatitudeE6());

		fanWall.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
		ViewGroup content = (ViewGroup) fanWall.getCurrentActivity().findViewById(android.R.id.content);
		// The grid is the first child of the Photos tab's content view.
		GridView grid = (GridView) content.getChildAt(0);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// A null view is enough for the click: the listener only uses the position, and position 1
		// opens guid "1" with sortingType -3.
		grid.performItemClick(null, 1, 1);
		Intent photo = next(PhotosGallery.class);
		assertEquals("1", photo.getStringExtra(E + "guid"));
		assertEquals(-3, photo.getIntExtra(E + "sortingType", 0));
	}

	@Test
	public void bubbleStyleRowsOpenTheirReplies() {
		// the style is a shipped setting: the bubble list goes in a tab of the wall, as the wall adds its lists
		FanWallActivity wall = (FanWallActivity) fanWall.getCurrentActivity();
		TabHost host = wall.getTabHost();
		// sortingType is SORTING_BY_DATE, so the bubbles show the same order as Recent.
		host.addTab(host.newTabSpec("bubbles").setIndicator("Bubbles").setContent(new Intent(wall, FanWallListBubbles.class)
				.putExtra(E + "sortingType", FanWallListAbstract.SORTING_BY_DATE)));
		// Recent and Near me are tabs 0 and 1, so the added tab is 2.
		host.setCurrentTab(2);
		FanWallListBubbles bubbles = (FanWallListBubbles) wall.getCurrentActivity();
		waitFor(() -> titles(bubbles).equals(asList("Mara", "Lena", "Dex", "Iris", "Tobin")));
		row(bubbles, 2).findViewById(R.id.bubble).performClick();
		// Idled so that any work the bubble click posts runs before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Row 2 is Dex, whose comment has the server id "3".
		assertEquals("3", next(CommentsReplies.class).getStringExtra(E + "thisId"));
	}

	@Test
	public void pictureGoesWithTheCommentThroughRequest1001() throws Exception {
		FanWallListAbstract recent = (FanWallListAbstract) ((FanWallActivity) fanWall.getCurrentActivity()).getCurrentActivity();
		waitFor(() -> titles(recent).size() == 5);
		fanWall.findViewById(R.id.upload_button).performClick();
		ShadowActivity.IntentForResult pick = shadowOf((Activity) fanWall).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// 1001 is the request code the result at 305 must come back with.
		assertEquals(1001, pick.requestCode);

		// a picture of the phone's gallery, as the picker hands it back
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "balcony.png");
		Uri uri = fanWall.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The DATA column gives the file path behind the inserted row; the picture's bytes are
		// written there so the app reads a real image through the URI.
		Cursor cursor = fanWall.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		cursor.moveToFirst();
		File picture = new File(cursor.getString(0));
		cursor.close();
		// The provider's directory may not exist yet on the test file system.
		picture.getParentFile().mkdirs();
		byte[] bytes = Files.readAllBytes(new File("stubs/server/files/images/photo3.png").toPath());
		Files.write(picture.toPath(), bytes);
		shadowOf((Activity) fanWall).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

		postFromHeader("From the balcony", "Comment posted");
		Map<String, String> posted = server.posts("comments/post").get(0);
		// The picture is sent as a single-line Base64 string (NO_WRAP) in the "picture" form
		// field.
		assertEquals(Base64.encodeToString(bytes, Base64.NO_WRAP), posted.get("picture"));
		waitFor(() -> titles(recent).get(0).equals("Guest"));
		assertEquals(View.VISIBLE, row(recent, 0).findViewById(R.id.thumbnail).getVisibility());
		// the picture went with that comment only
		assertFalse(fanWall.findViewById(R.id.upload_button).isSelected());
		// a pick that the provider has no row for attaches nothing
		Uri gone = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 404);
		shadowOf((Activity) fanWall).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(gone));
		assertFalse(fanWall.findViewById(R.id.upload_button).isSelected());
	}

	@Test
	public void withTheServerGoneTheRowsStayAndRefreshComesBack() {
		FanWallListAbstract recent = (FanWallListAbstract) ((FanWallActivity) fanWall.getCurrentActivity()).getCurrentActivity();
		waitFor(() -> titles(recent).size() == 5);
		server.stop();
		View refresh = fanWall.findViewById(R.id.refresh_button);
		// The refresh button is disabled while its load is in flight and enabled again once the
		// load fails.
		refresh.performClick();
		assertFalse(refresh.isEnabled());
		waitFor(refresh::isEnabled);
		postFromHeader("Anyone there?", "Your comment could not be posted");
		// A failed reload and a failed post both leave the five loaded rows as they were.
		assertEquals(asList("Mara", "Lena", "Dex", "Iris", "Tobin"), titles(recent));
	}

	/** Types a comment in the header's dialog, posts it, and lets the list's reload come due. */
	private void postFromHeader(String comment, String toast) {
		// Opens the comment dialog; the dialog is read back as the latest AlertDialog that was
		// shown.
		fanWall.findViewById(R.id.comment_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.comment_edit)).setText(comment);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		// idleFor moves the paused main looper's clock forward one second, so tasks posted with a
		// delay of up to a second run now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private Intent next(Class<?> screen) {
		// getNextStartedActivity consumes the intent, so each call returns the next start. If none
		// is left it returns null, and the next line fails with a NullPointerException.
		Intent intent = shadowOf((Activity) fanWall).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private PhotosGallery gallery(Intent intent, String caption) {
		PhotosGallery gallery = Robolectric.buildActivity(PhotosGallery.class, intent).setup().get();
		waitFor(() -> caption.equals(text(gallery.findViewById(android.R.id.content), R.id.caption)));
		return gallery;
	}

	/** The row shown at that position (the test's screen is tall enough for all rows). */
	private static View row(ListView list, int position) {
		// Child indexes count from the first visible row, so the position is shifted by
		// getFirstVisiblePosition.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static View row(FanWallListAbstract list, int position) {
		return row(list.getListView(), position);
	}

	/** The authors of the rows shown, in order. */
	private static List<String> titles(FanWallListAbstract list) {
		List<String> titles = new ArrayList<String>();
		// getChildCount counts only rows that have been laid out, so the list holds the rows on
		// screen, not the adapter's full count.
		for (int i = 0; i < list.getListView().getChildCount(); i++) {
			titles.add(text(row(list, i), R.id.title));
		}
		return titles;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
