/*
 * main runs this class through JUnitCore because Robolectric's runner is what hosts the
 * activities; exit code 0 means the one test passed. The test starts the server via
 * AppTestSupport, then for FanWall, Locations and VideosList in turn it builds the activity with
 * setup, calls settle with 3000, and prints a heading and the screen text.
 */
package com.zalralor.app_1912;

import android.app.Activity;

import com.zalralor.server.AppServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's start (not a test): the server stand-in up, the app pointed at it, each launcher
 * screen launched under Robolectric, and what it shows printed. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class Start {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		AppServer server = AppTestSupport.startServer();
		System.out.println("Server stand-in at " + server.baseUrl());
		for (Class<? extends Activity> launcher : new Class[] { FanWall.class, Locations.class, VideosList.class }) {
			Activity activity = Robolectric.buildActivity(launcher).setup().get();
			AppTestSupport.settle(3000);
			System.out.println("\n=== " + launcher.getSimpleName() + " ===");
			System.out.print(AppTestSupport.screenText(activity.getWindow().getDecorView()));
		}
		server.stop();
	}
}
