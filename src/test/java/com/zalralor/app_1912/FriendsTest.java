/*
 * Covers the friends screens against the test server. FriendsList is checked for followings and
 * followers, with edit mode, select all, delete and its confirmation dialog. FriendsInvite and
 * FriendsInviteList are checked for opening account screens, sending invitations and caching built
 * rows. Screens are started through start(), which waits until the large progress view is gone, so
 * every assertion runs after the first load has finished. The server records each POST, and the
 * tests read these back to check the ids that were sent.
 */
package com.zalralor.app_1912;

import static com.zalralor.app_1912.AppTestSupport.screenText;
import static com.zalralor.app_1912.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends AppTestSupport {

	/**
	 * Built once per test instance from the Robolectric application, so the preferences it writes
	 * are seen by the screens started later.
	 */
	private PreferenceManager prefs = new PreferenceManager(RuntimeEnvironment.getApplication());

	private <T extends Activity> T start(Intent intent, Class<T> type) {
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		// The large progress view is gone once the first load has finished, whether it succeeded
		// or not.
		waitFor(() -> screen.findViewById(R.id.progress_component_large).getVisibility() == View.GONE);
		return screen;
	}

	private FriendsList friendsList(String list, String title, String edit) {
		// The list name ("followings" or "followers") picks the server path for device-1. edit is
		// passed as a string, and null, "false" and "true" are the three cases the edit bar test
		// compares.
		return start(new Intent(RuntimeEnvironment.getApplication(), FriendsList.class)
				.putExtra("com.zalralor.application.url", server.baseUrl() + "friends/device-1/" + list)
				.putExtra("com.zalralor.application.title", title)
				.putExtra("com.zalralor.application.edit", edit)
				.putExtra("com.zalralor.application.deviceId", "device-1"), FriendsList.class);
	}

	private static String text(Activity screen) {
		return screenText(screen.getWindow().getDecorView());
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static CheckBox checkbox(FriendsList screen, int position) {
		ListView list = screen.getListView();
		// The row is built fresh with no view to reuse, so its checkbox shows the state the
		// adapter keeps for that position rather than a laid out row's state.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.friend_checkbox);
	}

	private static void deleteAndConfirm(FriendsList screen, int left) {
		click(screen, R.id.delete_button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waiting on both the row count and the toast ensures that the delete request has finished
		// and the list has reloaded.
		waitFor(() -> screen.getListView().getAdapter().getCount() == left && "Friends deleted".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void followingsListInvitesAndDeletesTheTickedFriend() {
		prefs.setBooleanPreference("isLoggedInTwitter", true);
		FriendsList screen = friendsList("followings", "Followings", null);
		// The assertion message is the whole screen text, so a failure shows what was there. The
		// header has two spaces before the count.
		assertTrue(text(screen), text(screen).startsWith("Followings  (3 friends)") && text(screen).contains("Tobin\nIris\nDex"));
		assertEquals(View.GONE, screen.getListView().getAdapter().getView(0, null, screen.getListView()).findViewById(R.id.right_arrow).getVisibility());

		click(screen, R.id.invite_friends_button);
		assertEquals(FriendsInvite.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		click(screen, R.id.edit_friends_button);
		// The rows are Tobin, Iris, Dex, so position 1 ticks Iris (device-3) and leaves Tobin and
		// Dex.
		checkbox(screen, 1).performClick();
		deleteAndConfirm(screen, 2);
		assertEquals("device-3", server.posts("friends/device-1/delete").get(0).get("delete_ids"));
		assertTrue(text(screen), text(screen).startsWith("Followings  (2 friends)") && text(screen).contains("Tobin\nDex"));

		// leaving the screen while the delete is asked clears the selection, so yes deletes nothing
		ActivityController<FriendsList> again = Robolectric.buildActivity(FriendsList.class, screen.getIntent()).setup();
		waitFor(() -> again.get().getListView().getAdapter().getCount() == 2);
		click(again.get(), R.id.edit_friends_button);
		click(again.get(), R.id.select_all_button);
		click(again.get(), R.id.delete_button);
		// The activity goes through a full stop and restart while the confirmation dialog stays
		// open.
		again.pause().stop().restart().start().resume();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "No friends selected".equals(ShadowToast.getTextOfLatestToast()));
		// Only the first delete reached the server; the second "yes" sent nothing.
		assertEquals(1, server.posts("friends/device-1/delete").size());
	}

	@Test
	public void selectAllAndDeselectAllDecideTheDeletesAndAnEmptyListShowsItsEmptyView() {
		FriendsList screen = friendsList("followings", "Followings", null);
		click(screen, R.id.edit_friends_button);
		assertEquals(View.VISIBLE, checkbox(screen, 0).getVisibility());
		click(screen, R.id.delete_button);
		// With nothing ticked, delete shows a toast instead of a confirmation dialog.
		assertEquals("No friends selected", ShadowToast.getTextOfLatestToast());

		click(screen, R.id.select_all_button);
		assertTrue(checkbox(screen, 0).isChecked() && checkbox(screen, 2).isChecked());
		// A second click on select all unticks every row.
		click(screen, R.id.select_all_button);
		assertTrue(!checkbox(screen, 0).isChecked() && !checkbox(screen, 2).isChecked());
		click(screen, R.id.delete_button);
		// Two toasts so far, from the deletes at 481 and 488, and no dialog was ever shown.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		click(screen, R.id.select_all_button);
		deleteAndConfirm(screen, 0);
		// All three ids are sent in list order, joined by commas with no spaces.
		assertEquals("device-2,device-3,device-4", server.posts("friends/device-1/delete").get(0).get("delete_ids"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.container).getVisibility());
		assertTrue(text(screen), text(screen).startsWith("Followings  (0 friends)") && text(screen).contains("Not following anyone yet"));
	}

	@Test
	public void followersOrNoEditPermissionHideTheEditBar() {
		// Followers never show the edit bar; followings show it only when edit is "true".
		assertEquals(View.GONE, friendsList("followers", "Followers", null).findViewById(R.id.top_container).getVisibility());
		assertEquals(View.GONE, friendsList("followings", "Followings", "false").findViewById(R.id.top_container).getVisibility());
		assertEquals(View.VISIBLE, friendsList("followings", "Followings", "true").findViewById(R.id.top_container).getVisibility());
	}

	@Test
	public void inviteRowsFollowTheLoginsAndTwitterInvitesTheSelectedFriends() throws Exception {
		prefs.setBooleanPreference("isLoggedInTwitter", true);
		prefs.setStringPreference("twitter_username", "fan_one");
		prefs.setStringPreference("twitter_pass", "secret1");
		FriendsInvite invite = Robolectric.buildActivity(FriendsInvite.class, new Intent()
				.putExtra("com.zalralor.application.title", "Followings")).setup().get();
		ViewGroup table = invite.findViewById(R.id.accounts_table);
		// Row 0 leads to SocialAccounts with the account type facebook, and row 2 opens
		// FriendsInviteList directly.
		table.getChildAt(0).performClick();
		Intent next = shadowOf(invite).getNextStartedActivity();
		assertEquals(SocialAccounts.class.getName(), next.getComponent().getClassName());
		assertEquals("facebook", next.getStringExtra("com.zalralor.application.accountType"));
		table.getChildAt(2).performClick();
		next = shadowOf(invite).getNextStartedActivity();
		assertEquals(FriendsInviteList.class.getName(), next.getComponent().getClassName());

		// nothing to select while the friends still load
		String silentUrl;
		// Port 0 binds a free port that accepts connections but never answers, so the friends load
		// stays pending while the socket is open.
		try (ServerSocket silent = new ServerSocket(0)) {
			silentUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			prefs.setStringPreference("server_url", silentUrl);
			FriendsInviteList loading = Robolectric.buildActivity(FriendsInviteList.class, next).setup().get();
			// select all is disabled until the friends have loaded.
			assertFalse(loading.findViewById(R.id.select_all_button).isEnabled());
		}
		prefs.setStringPreference("server_url", server.baseUrl());
		// server_url points back at the test server before the list is started, so this load
		// finishes.
		FriendsInviteList list = start(next, FriendsInviteList.class);
		assertTrue(text(list), text(list).contains("3 friends to invite\nlow_tide\npaper_moth\nnight_ferry"));
		click(list, R.id.add_button);
		assertEquals("No friends selected", ShadowToast.getTextOfLatestToast());
		click(list, R.id.select_all_button);
		// that port is closed now: no answer is a failure
		prefs.setStringPreference("server_url", silentUrl);
		click(list, R.id.add_button);
		// The refused connection ends the invite with this failure toast.
		waitFor(() -> "Could not invite the selected friends.".equals(ShadowToast.getTextOfLatestToast()));
		prefs.setStringPreference("server_url", server.baseUrl());
		list = start(next, FriendsInviteList.class);
		click(list, R.id.select_all_button);
		click(list, R.id.add_button);
		waitFor(() -> "Invitations sent".equals(ShadowToast.getTextOfLatestToast()));
		// The ids of the three ticked friends are sent in the form field friend_list, joined by
		// commas.
		assertEquals("3002,3003,3004", server.posts("friends/invite").get(0).get("friend_list"));

		// a ticked row stays ticked when more than ten built rows drop the cache
		StringBuilder json = new StringBuilder("[{\"nickname\":\"f0\"}");
		for (int i = 1; i < 12; i++) {
			json.append(",{\"nickname\":\"f").append(i).append("\"}");
		}
		// A separate adapter is loaded with twelve rows, f0 to f11, so its cache can be exercised
		// without the list on screen.
		FriendsInviteListAdapter adapter = new FriendsInviteListAdapter(list, next);
		adapter.setItems(DataRow.listFromJson(json.append("]").toString()));
		ListView rows = list.getListView();
		((CheckBox) adapter.getView(0, null, rows).findViewById(R.id.friend_checkbox)).setChecked(true);
		// Rows 1 to 11 are built after row 0, twelve in all, which is more than the ten that the
		// cache keeps.
		for (int i = 1; i < 12; i++) {
			adapter.getView(i, null, rows);
		}
		assertTrue(((CheckBox) adapter.getView(0, null, rows).findViewById(R.id.friend_checkbox)).isChecked());
		// getAdds holds only the one ticked row.
		assertEquals(1, adapter.getAdds().size());
	}
}
