/*
 * Drives the social-account screens under Robolectric against the server that AppTestSupport
 * provides. Each flow is judged three ways: the result code the screen finishes with, the
 * preferences it writes (read back through the same PreferenceManager), and the form posts the
 * server recorded under a path. Screens are built through start, and the account type or user
 * travels as an intent extra. Background work is awaited with waitFor on a visible effect, such as
 * a toast, a finishing screen or a list count, rather than on a fixed delay.
 */
package com.zalralor.app_1912;

import static com.zalralor.app_1912.AppTestSupport.screenText;
import static com.zalralor.app_1912.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.zalralor.helpers.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SocialTest extends AppTestSupport {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Reads the same stored preferences the screens write, so a flag set here before a screen
	 * opens changes which branch that screen takes.
	 */
	private final PreferenceManager prefs = new PreferenceManager(app);
	/**
	 * setClass changes the given intent itself and returns it. An intent taken from
	 * getNextStartedActivity can therefore be replayed here and is aimed at type. setup runs the
	 * full create, start, resume and visible sequence before the activity is returned.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/**
	 * The accountType extra picks the flow; the tests use twitter, foursquare and facebook.
	 */
	private SocialAccounts accounts(String type) {
		return start(SocialAccounts.class, new Intent().putExtra("com.zalralor.application.accountType", type));
	}

	/** Clicks submit with those credentials, or with the form as it is when none are given. */
	private static void submit(Activity screen, String... credentials) {
		// Exactly two strings fill username and password. Any other count, including none, submits
		// the form as it stands: empty on a fresh screen, or a logout when the account is already
		// logged in.
		if (credentials.length == 2) {
			((EditText) screen.findViewById(R.id.username_edit)).setText(credentials[0]);
			((EditText) screen.findViewById(R.id.password_edit)).setText(credentials[1]);
		}
		screen.findViewById(R.id.submit_button).performClick();
	}

	/**
	 * Polls until the screen has called finish, then reads the result code it set. The codes
	 * asserted below (103, 104, 106, 107, 109, 110) each mark one flow's end.
	 */
	private static int resultWhenFinished(Activity screen) {
		waitFor(screen::isFinishing);
		return shadowOf(screen).getResultCode();
	}

	/**
	 * The WebView is taken as child 0 of webview_wrapper, so anything placed before it in that
	 * layout breaks this cast.
	 */
	private static WebView webView(Activity screen) {
		return (WebView) ((ViewGroup) screen.findViewById(R.id.webview_wrapper)).getChildAt(0);
	}

	/**
	 * All text under the window's decor view, joined by screenText, which the startsWith and
	 * contains checks below depend on.
	 */
	private static String text(Activity screen) {
		return screenText(screen.getWindow().getDecorView());
	}

	@Test
	public void twitterLoginSendsOnlyFilledFieldsAndRefusesAWrongPassword() {
		SocialAccounts screen = accounts("twitter");
		// The empty submit comes first. Only two posts reach twitter/login by the end, so this one
		// sent nothing.
		submit(screen);
		submit(screen, "fan_one", "wrong");
		// A refused password toasts and leaves the screen open, so the same screen can be
		// submitted again.
		waitFor(() -> "Wrong username or password.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		submit(screen, "fan_one", "secret1");
		assertEquals(103, resultWhenFinished(screen));
		assertEquals(2, server.posts("twitter/login").size());
		assertTrue(prefs.getBooleanPreference("isLoggedInTwitter"));
		assertEquals("fan_one", prefs.getStringPreference("twitter_username"));
	}

	@Test
	public void twitterLogoutAndFoursquareLoginAndLogoutEndWithTheirResults() {
		// Already logged in, a bare submit logs out instead, ending with 104 and clearing the
		// flag.
		prefs.setBooleanPreference("isLoggedInTwitter", true);
		SocialAccounts screen = accounts("twitter");
		submit(screen);
		assertEquals(104, resultWhenFinished(screen));
		assertFalse(prefs.getBooleanPreference("isLoggedInTwitter"));

		screen = accounts("foursquare");
		submit(screen, "fan_one", "secret4");
		assertEquals(109, resultWhenFinished(screen));
		// A fresh screen after the login shows checkin_btn, and a bare submit there logs out with
		// 110.
		screen = accounts("foursquare");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.checkin_btn).getVisibility());
		submit(screen);
		assertEquals(110, resultWhenFinished(screen));
		assertFalse(prefs.getBooleanPreference("isLoggedInFoursquare"));
	}

	@Test
	public void facebookLoggedOutOpensItsLoginAndLoggedInChecksInOrLogsOut() {
		// Logged out, Facebook shows no form: during setup the screen starts FacebookAccount and
		// finishes.
		SocialAccounts screen = accounts("facebook");
		assertTrue(screen.isFinishing());
		assertEquals(FacebookAccount.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		prefs.setBooleanPreference("isLoggedInFacebook", true);
		prefs.setStringPreference("fbuid", "1001");
		screen = accounts("facebook");
		// With a stored login and fbuid, check-in opens VenueList typed facebook. A bare submit
		// then posts the stored fbuid to fbandroid/login and logs out with 107.
		screen.findViewById(R.id.checkin_btn).performClick();
		Intent checkin = shadowOf(screen).getNextStartedActivity();
		assertEquals(VenueList.class.getName(), checkin.getComponent().getClassName());
		assertEquals("facebook", checkin.getStringExtra("com.zalralor.application.type"));
		submit(screen);
		assertEquals(107, resultWhenFinished(screen));
		assertEquals("1001", server.posts("fbandroid/login").get(0).get("fbuid"));
		assertFalse(prefs.getBooleanPreference("isLoggedInFacebook"));
	}

	@Test
	public void facebookLoginStoresTheSessionOfThePageUrlAndEndsWith106() throws Exception {
		FacebookAccount screen = start(FacebookAccount.class, new Intent());
		WebView web = webView(screen);
		String loginPage = shadowOf(web).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "fbandroid/login", loginPage);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Merely starting the login page must not count as a login.
		client.onPageStarted(web, loginPage, null);
		assertFalse(prefs.getBooleanPreference("isLoggedInFacebook"));

		// Redirects are turned off before getHeaderField connects, so the Location header gives
		// the session URL. That URL is then fed to the WebViewClient by hand, as if the WebView
		// had reached it.
		HttpURLConnection login = (HttpURLConnection) new URL(loginPage + "?uid=1001&password=secret3").openConnection();
		login.setInstanceFollowRedirects(false);
		String session = login.getHeaderField("Location");
		// The same session URL on another host is ignored and sets no login flag.
		client.onPageStarted(web, session.replace(server.baseUrl(), "http://elsewhere.example/"), null);
		assertFalse(prefs.getBooleanPreference("isLoggedInFacebook"));
		// a uid that the server doesn't verify
		client.onPageStarted(web, session.replace("1001", "9999"), null);
		waitFor(() -> "Wrong username or password.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing() || prefs.getBooleanPreference("isLoggedInFacebook"));
		// Only the unaltered session URL ends the screen with 106 and stores sess-1001 as
		// fbsession and 1001 as fbuid.
		client.onPageStarted(web, session, null);
		assertEquals(106, resultWhenFinished(screen));
		assertEquals("sess-1001", prefs.getStringPreference("fbsession"));
		assertEquals("1001", prefs.getStringPreference("fbuid"));
	}

	@Test
	public void socialProfileLoadsTheProfileByIdOrNameAndKeepsLinksInside() {
		WebView web = webView(start(SocialProfile.class, new Intent()
				.putExtra("com.zalralor.application.userId", "2001").putExtra("com.zalralor.application.type", "twitter")));
		// With userId and type extras, the page is social/profile with user and type as query
		// parameters.
		assertEquals(server.baseUrl() + "social/profile?user=2001&type=twitter", shadowOf(web).getLastLoadedUrl());
		// shouldOverrideUrlLoading returns true, yet the tapped URL becomes the WebView's last
		// loaded URL, so the link opens inside the screen rather than elsewhere.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "images/avatar1.png"));
		assertEquals(server.baseUrl() + "images/avatar1.png", shadowOf(web).getLastLoadedUrl());

		SocialProfile byName = start(SocialProfile.class, new Intent().putExtra("com.zalralor.application.userName", "fan_one"));
		// With only userName, the twitter profile is loaded by name, and the screen text begins
		// with that name.
		assertEquals(server.baseUrl() + "social/twitter?name=fan_one", shadowOf(webView(byName)).getLastLoadedUrl());
		assertTrue(text(byName).startsWith("fan_one"));
	}

	@Test
	public void venueListShowsNearbyPlacesAndAPlaceChecksInWithAShout() {
		// Check-in posts use these stored foursquare credentials. The last test, which stores
		// none, gets Unknown account.
		prefs.setStringPreference("foursquare_username", "fan_one");
		prefs.setStringPreference("foursquare_pass", "secret4");
		// Location permission plus a simulated GPS fix stamped with the current time give
		// VenueList a position to search around.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.7412);
		here.setLongitude(-73.9895);
		here.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);

		VenueList list = start(VenueList.class, new Intent());
		waitFor(() -> list.getListView().getAdapter().getCount() > 0);
		// The three nearby places must appear in this order and the far one, Seaside, must not.
		// The screen text is the failure message, so a mismatch shows what was listed.
		assertTrue(text(list), text(list).contains("Corner Coffee\nThe Lantern Hall\nUnion Park Bench") && !text(list).contains("Seaside"));
		assertFalse(text(list).contains("No results"));
		// Row 0 starts VenuePreview, and the started intent is replayed through start to build it.
		list.getListView().performItemClick(null, 0, 0);

		VenuePreview preview = start(VenuePreview.class, shadowOf(list).getNextStartedActivity());
		((EditText) preview.findViewById(R.id.shout_edit)).setText("Coffee time");
		preview.findViewById(R.id.checkin_button).performClick();
		// message turns visible only once the check-in answer has arrived, and its text then lists
		// the visit and the points.
		waitFor(() -> preview.findViewById(R.id.message).getVisibility() == View.VISIBLE);
		assertTrue(text(preview), text(preview).contains("Checked in at Corner Coffee\nCoffee time\nChecked in at Corner Coffee: visit 1.\n"
				+ "Regular - First check-in at Corner Coffee\n1 - Check-in\n5 - First visit to Corner Coffee"));
		// The typed shout is the shout field of the first checkin/checkin post.
		assertEquals("Coffee time", server.posts("checkin/checkin").get(0).get("shout"));

		// Latitude 10 is far from every place, so a second list ends in No results.
		here.setLatitude(10);
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
		VenueList nothingNear = start(VenueList.class, new Intent());
		waitFor(() -> text(nothingNear).contains("No results"));
	}

	@Test
	public void failedCheckInsAndVenueLoadsToast() {
		// A preview built from keys and vals extras alone, with no stored foursquare account,
		// answers check-in with Unknown account.
		VenuePreview preview = start(VenuePreview.class, new Intent()
				.putExtra("com.zalralor.application.keys", new ArrayList<>(Arrays.asList("id", "name")))
				.putExtra("com.zalralor.application.vals", new ArrayList<>(Arrays.asList("501", "Corner Coffee"))));
		preview.findViewById(R.id.checkin_button).performClick();
		waitFor(() -> "Unknown account".equals(ShadowToast.getTextOfLatestToast()));

		// The preview is already open when server_url changes, and its next check-in still fails.
		// So the URL is read per request, not when the screen starts.
		prefs.setStringPreference("server_url", "http://127.0.0.1:1/");
		preview.findViewById(R.id.checkin_button).performClick();
		waitFor(() -> "Could not check in.".equals(ShadowToast.getTextOfLatestToast()));
		// Pointed at the same address, VenueList's load fails with its own toast.
		start(VenueList.class, new Intent());
		waitFor(() -> "Could not load nearby places.".equals(ShadowToast.getTextOfLatestToast()));
	}
}
