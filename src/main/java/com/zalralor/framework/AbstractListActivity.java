/*
 * A list screen base over ListActivity. onCreate builds the settings and theme through
 * ScreenHelper before reading the extras, device id and divider, so subclasses call super.onCreate
 * first. initBackground then loads getBackgroundImageUrl's image on its own thread and draws it
 * through the main-looper handler.
 */
package com.zalralor.framework;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zalralor.cache.FeedListener;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;

/**
 * The base of the app's list screens: its settings, handler, intent extras and device id, its
 * background image and its feeds' callbacks.
 */
public abstract class AbstractListActivity extends ListActivity implements FeedListener {

	protected Context context;
	protected ConfigurationManager confMan;
	/**
	 * Posts from the image-loading thread land on the UI thread through this handler.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());
	protected Bundle extras;
	protected String deviceId;
	protected Drawable listDivider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Has to run before ThemeManager is asked for the divider colour below.
		confMan = ScreenHelper.init(this);
		// Null when the intent was started without extras.
		extras = getIntent().getExtras();
		deviceId = confMan.getDeviceId();
		listDivider = ThemeManager.getListDivider();
	}

	protected void initBackground() {
		ScreenHelper.initBackground(this, handler, getBackgroundImageUrl());
	}

	/**
	 * The screen's background image; none by default.
	 */
	protected String getBackgroundImageUrl() {
		return null;
	}

	public boolean hasCustomBgImage() {
		return !Utils.isEmpty(getBackgroundImageUrl());
	}

	/**
	 * Both feed callbacks are empty until a subclass overrides them.
	 */
	public void onDataReady(Object data) {
	}

	public void onDataError(Exception exception) {
	}
}
