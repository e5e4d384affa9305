/*
 * Follows one VideosList session end to end. The list loads three videos with the third locked,
 * and a row opens VideosPreview, whose description tab, buy row and comment dialog are exercised.
 * Three kinds of play follow: a player-id video, a plain stream URL, and a locked video that goes
 * through QRLaunch and a scan before it plays. Music held in MediaPlayerLayout.mediaStreamer must
 * stop on every play, and every play must raise the server's play count by one. The two later
 * tests fix the lock rules: the state the adapter derives from a stored VideosLockModel, and which
 * scan texts QRLaunch accepts.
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
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zalralor.brightcove.BcPlayer;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.HttpClient;
import com.zalralor.models.DataRow;
import com.zalralor.views.MediaPlayerLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The videos job from VideosList, and the lock and unlock rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class VideosListTest extends AppTestSupport {

	/**
	 * Extra that names a video for the list, the preview and QRLaunch alike.
	 */
	private static final String GUID = "com.zalralor.application.guid";

	@Test
	public void videosListOpensPreviewsThatPlayOrUnlockByScan() throws Exception {
		ActivityController<VideosList> controller = Robolectric.buildActivity(VideosList.class).setup();
		VideosList list = controller.get();
		ListView lv = list.getListView();
		// Rows arrive after a background load, so the test waits for all three.
		waitFor(() -> lv.getAdapter().getCount() == 3);
		// 120 is video 101's play count, which must read 121 after it is played below.
		assertTrue(screenText(row(lv, 0)).startsWith("Live at the Lantern Hall\n120\n14\n2\n"));
		// Child 1 of media_image is the lock icon: gone for the first video, shown for the locked
		// third.
		assertEquals(View.GONE, lockIcon(row(lv, 0)).getVisibility());
		assertEquals(View.VISIBLE, lockIcon(row(lv, 2)).getVisibility());

		row(lv, 0).findViewById(R.id.media_image).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(VideosPreview.class.getName(), open.getComponent().getClassName());
		VideosPreview preview = preview(open.getStringExtra(GUID), null);
		String shown = screenText(preview.getWindow().getDecorView());
		assertTrue(shown, shown.contains("120\n14\n2\n") && shown.contains("Comments\nDescription\n"));
		// Without a resolvable http viewer the buy row would only toast link_dead (see
		// VideosTest), so one is registered first.
		VideosTest.addViewer();
		preview.getTabHost().setCurrentTab(1);
		// Tab 1's embedded activity is the description list; its row 0 is the buy row.
		ListView buy = ((VideosPreviewDescription) preview.getCurrentActivity()).getListView();
		buy.performItemClick(buy.getAdapter().getView(0, null, buy), 0, 0);
		// The buy link started from the tab is recorded on the preview, the tab's host.
		assertEquals("http://shop.example/records/101", shadowOf((Activity) preview).getNextStartedActivity().getDataString());
		preview.findViewById(R.id.comment_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.comment_edit)).setText("Encore!");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button sends the comment, and the preview's text must come to show it.
		waitFor(() -> screenText(preview.getWindow().getDecorView()).contains("Encore!\n"));

		// A started player is left in mediaStreamer so each play below can be seen stopping it.
		MediaPlayer music = playingMusic();
		Intent played = play(preview);
		assertEquals(BcPlayer.class.getName(), played.getComponent().getClassName());
		// Video 101 goes to BcPlayer with its numeric video id and API token as extras.
		assertEquals(5001L, played.getLongExtra("com.zalralor.application.videoId", 0));
		assertEquals("token-1912", played.getStringExtra("com.zalralor.application.APIToken"));
		assertFalse(music.isPlaying());
		waitFor(() -> plays("101") == 121);

		VideosPreview urlVideo = preview("102", null);
		urlVideo.getTabHost().setCurrentTab(1);
		// Video 102's description tab has a single row, with no buy row.
		assertEquals(1, ((VideosPreviewDescription) urlVideo.getCurrentActivity()).getListView().getAdapter().getCount());
		// Restarted so the URL play is also seen stopping the music.
		music.start();
		played = play(urlVideo);
		assertEquals(Intent.ACTION_VIEW, played.getAction());
		assertEquals(server.baseUrl() + "music/stream.wav", played.getDataString());
		assertFalse(music.isPlaying());
		waitFor(() -> plays("102") == 46);

		// Locked video 103 sends play to QRLaunch, carrying 103 as a long id extra.
		Intent scan = play(preview("103", null));
		assertEquals(103L, scan.getLongExtra("com.zalralor.application.id", 0));
		// A code for 102 starts nothing, and 103 stays locked: playing it again still opens
		// QRLaunch.
		QRLaunch wrong = scanned(scan, "http://band.example/unlock?id=102");
		assertNull(shadowOf(wrong).getNextStartedActivity());
		assertEquals(QRLaunch.class.getName(), play(preview("103", null)).getComponent().getClassName());

		// A code for 103 opens its preview with initiator unlock, and play there goes to BcPlayer
		// with video id 5003.
		Intent unlocked = shadowOf(scanned(scan, "http://band.example/unlock?id=103")).getNextStartedActivity();
		assertEquals("unlock", unlocked.getStringExtra("com.zalralor.application.initiator"));
		assertEquals(5003L, play(preview(unlocked.getStringExtra(GUID), "unlock")).getLongExtra("com.zalralor.application.videoId", 0));
		// The unlock outlives the scan screens: after the list passes through pause and resume,
		// the third row's lock icon is gone.
		controller.pause().resume();
		waitFor(() -> lockIcon(row(lv, 2)).getVisibility() == View.GONE);
	}

	private static View row(ListView lv, int position) {
		// No convertView is passed, so each call inflates a new row from the adapter's current
		// data.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static View lockIcon(View row) {
		return ((ViewGroup) row.findViewById(R.id.media_image)).getChildAt(1);
	}

	private static VideosPreview preview(String guid, String initiator) {
		// A null initiator is put as a null extra, the same as a plain open from the list.
		Intent intent = new Intent().putExtra(GUID, guid).putExtra("com.zalralor.application.initiator", initiator);
		VideosPreview preview = Robolectric.buildActivity(VideosPreview.class, intent).setup().get();
		// The visible title_wrapper is taken as the sign that the video's details have loaded.
		waitFor(() -> preview.findViewById(R.id.title_wrapper).getVisibility() == View.VISIBLE);
		return preview;
	}

	private static Intent play(VideosPreview preview) {
		preview.findViewById(R.id.media_image).performClick();
		// Null when the click started nothing.
		return shadowOf((Activity) preview).getNextStartedActivity();
	}

	/** The QRLaunch that the intent opens, after the scanner app answered with the text (null: cancelled). */
	private static QRLaunch scanned(Intent intent, String text) {
		// Setup makes QRLaunch start the scanner at once. The helper answers with OK and
		// SCAN_RESULT, or with CANCELED and no data when text is null, and QRLaunch must finish
		// either way.
		QRLaunch qr = Robolectric.buildActivity(QRLaunch.class, intent).setup().get();
		Intent scan = shadowOf(qr).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		Intent result = text == null ? null : new Intent().putExtra("SCAN_RESULT", text);
		shadowOf(qr).receiveResult(scan, text == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
		assertTrue(qr.isFinishing());
		return qr;
	}

	private static MediaPlayer playingMusic() throws Exception {
		// ShadowMediaPlayer prepares only sources it has media info for; an empty MediaInfo is
		// enough to reach started.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("music"), new ShadowMediaPlayer.MediaInfo());
		MediaPlayer music = new MediaPlayer();
		music.setDataSource("music");
		music.prepare();
		music.start();
		// Set directly on the static field, the one the plays above are expected to stop.
		MediaPlayerLayout.mediaStreamer = music;
		return music;
	}

	/**
	 * Reads the count straight from the video's detail URL, outside any screen. A failed request
	 * or unreadable JSON gives -1, so waitFor keeps polling instead of throwing.
	 */
	private static int plays(String id) {
		String json = HttpClient.getInstance(RuntimeEnvironment.getApplication())
				.makeHttpGetRequestGetString(new ConfigurationManager(RuntimeEnvironment.getApplication()).getVideosDetailUrl(id));
		try {
			return new JSONArray(json).getJSONObject(0).getInt("plays");
		} catch (Exception e) {
			return -1;
		}
	}

	@Test
	public void aHiddenVideoIsLockedUnlessAStoredStateSaysOtherwise() {
		VideosList list = Robolectric.buildActivity(VideosList.class).setup().get();
		VideosListAdapterAbstract.VideosLockModel model = new VideosListAdapterAbstract.VideosLockModel();
		model.videosMap.put(1L, 1);
		model.videosMap.put(3L, 2);
		// The stored model marks id 1 with state 1 and id 3 with state 2, and it is written before
		// the adapter is built.
		FileSystemAccessor.getInstance().putObjectToFile(list, "1912vlf237459283", model);
		VideosListAdapterEnhanced adapter = new VideosListAdapterEnhanced(list, list);
		DataRow shown = video("1", "0"), hidden = video("2", "1"), unlocked = video("3", "1"), noId = video("x", "1");
		adapter.setItems(new ArrayList<DataRow>(Arrays.asList(shown, hidden, unlocked, noId)));

		// Worked through: id 1 is not hidden, so its stored 1 is ignored and it gives 0. Hidden id
		// 2 has no entry and gives 1. Hidden id 3's stored 2 wins. Id x is not a number, so it
		// stays 1.
		assertEquals(0, adapter.getVideoState(shown, 0));
		assertEquals(1, adapter.getVideoState(hidden, 1));
		assertEquals(2, adapter.getVideoState(unlocked, 2));
		assertEquals(1, adapter.getVideoState(noId, 3));
	}

	private static DataRow video(String id, String hidden) {
		return new DataRow(new ArrayList<String>(Arrays.asList("id", "hidden")), new ArrayList<String>(Arrays.asList(id, hidden)));
	}

	@Test
	public void onlyAScanEndingInTheVideoIdUnlocksIt() {
		Intent intent = new Intent().putExtra("com.zalralor.application.id", 103L);
		// Null is a cancelled scan. The URL ends in 1103, whose last characters match 103 but
		// whose number does not, so it is refused with the video_not_unlocked toast.
		for (String text : new String[] { null, "http://band.example/v/1103" }) {
			assertNull(shadowOf(scanned(intent, text)).getNextStartedActivity());
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.video_not_unlocked), ShadowToast.getTextOfLatestToast());
		}
		// The bare id 103 opens the preview with guid 103.
		assertEquals("103", shadowOf(scanned(intent, "103")).getNextStartedActivity().getStringExtra(GUID));
	}
}
