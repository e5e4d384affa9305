/*
 * Covers the parts behind VideosPreview on their own. BcPlayer turns a video id and API token into
 * a stream on its VideoView, or into a toast and finish when the token is refused.
 * VideosPreviewDescription lists an optional Buy row followed by an optional description row.
 * LockedItemModel keeps its entries through Java serialization in a Parcel. addViewer and text are
 * package-level so VideosListTest can reuse them.
 */
package com.zalralor.app_1912;

import static com.zalralor.app_1912.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalralor.brightcove.BcPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The parts of the videos job that stand without VideosPreview: the player, the description
 * tab's rows and LockedItemModel.
 */
@RunWith(RobolectricTestRunner.class)
public class VideosTest extends AppTestSupport {

	/** A resolvable ACTION_VIEW activity for http links. */
	static void addViewer() throws Exception {
		ComponentName viewer = new ComponentName("com.example.viewer", "Viewer");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// Implicit startActivity resolution requires CATEGORY_DEFAULT, so the filter must carry it
		// for the http link to resolve to this activity.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}

	@Test
	public void bcPlayerPlaysTheStreamBrightcoveNamesElseSaysItCannot() {
		BcPlayer player = Robolectric.buildActivity(BcPlayer.class, bcIntent("token-1912")).setup().get();
		VideoView view = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		// The URL arrives after a background request; with token-1912 it is music/stream.wav, and
		// playback is already started.
		waitFor(() -> shadowOf(view).getVideoURIString() != null);
		assertEquals(server.baseUrl() + "music/stream.wav", shadowOf(view).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

		BcPlayer refused = Robolectric.buildActivity(BcPlayer.class, bcIntent("wrong")).setup().get();
		// A refused token ends the player with error_cannot_play_video.
		waitFor(refused::isFinishing);
		assertEquals(refused.getString(R.string.error_cannot_play_video), ShadowToast.getTextOfLatestToast());
	}

	private static Intent bcIntent(String token) {
		return new Intent().putExtra("com.zalralor.application.videoId", 5001L)
				.putExtra("com.zalralor.application.APIToken", token);
	}

	@Test
	public void descriptionTabShowsTheDescriptionAfterABuyRowThatOpensItsLink() throws Exception {
		// Null description and null link give no rows. An empty link counts as no link, leaving
		// only the description row.
		assertEquals(0, description(null, null).getListView().getAdapter().getCount());
		ListView onlyText = description("The encore", "").getListView();
		assertEquals(1, onlyText.getAdapter().getCount());
		assertEquals("The encore", text(onlyText, 0, R.id.text));

		VideosPreviewDescription desc = description("The encore", "http://shop.example/1");
		ListView list = desc.getListView();
		assertEquals("Buy", text(list, 0, R.id.action_text));
		assertEquals("The encore", text(list, 1, R.id.text));
		// With no activity for http, Buy toasts link_dead and starts nothing; after addViewer the
		// same click starts the link.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(desc.getString(R.string.link_dead), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(desc).getNextStartedActivity());

		addViewer();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("http://shop.example/1", shadowOf(desc).getNextStartedActivity().getDataString());
	}

	private static VideosPreviewDescription description(String description, String buyUrl) {
		Intent intent = new Intent().putExtra("com.zalralor.application.description", description)
				.putExtra("com.zalralor.application.buyUrl", buyUrl);
		return Robolectric.buildActivity(VideosPreviewDescription.class, intent).setup().get();
	}

	static String text(ListView list, int position, int id) {
		ListAdapter adapter = list.getAdapter();
		// The row is inflated fresh each call, and the cast assumes the id names a TextView.
		return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void lockedItemModelKeepsItsStatesThroughAParcel() {
		LockedItemModel model = new LockedItemModel();
		model.put(7L, LockedItemModel.CONTENT_UNLOCKED);
		Parcel parcel = Parcel.obtain();
		// Rewinding to position 0 before reading returns a deserialized copy, not the same object.
		parcel.writeSerializable(model);
		parcel.setDataPosition(0);
		LockedItemModel back = (LockedItemModel) parcel.readSerializable();

		assertTrue(back.containsKey(7L));
		assertEquals(Integer.valueOf(LockedItemModel.CONTENT_UNLOCKED), back.getItem(7L));
		assertFalse(back.containsKey(8L));
		// A key that was never put is not contained, and getItem gives null for it.
		assertNull(back.getItem(8L));
	}
}
