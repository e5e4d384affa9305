/*
 * Shows Comments inside a tab of a detail screen. When the backgroundparent extra is set and the
 * parent is an AbstractTabActivity, the window is made transparent and the parent's background
 * choice is used instead of this screen's own.
 */
package com.zalralor.app_1912;

import android.os.Bundle;

import com.zalralor.framework.AbstractTabActivity;
import com.zalralor.helpers.ThemeManager;

/**
 * Comments in a detail screen's tab; with the extra backgroundparent, over that screen's
 * background.
 */
public class CommentsExtension extends Comments {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate already calls hasCustomBgImage for the adapter, and through dynamic
		// dispatch that reaches the override below.
		super.onCreate(savedInstanceState);
		if (isOverParent()) {
			findViewById(R.id.window_container).setBackgroundDrawable(ThemeManager.getTransparentDrawable());
		}
	}

	private boolean isOverParent() {
		return extras.getBoolean("com.zalralor.application.backgroundparent") && getParent() instanceof AbstractTabActivity;
	}

	@Override
	public boolean hasCustomBgImage() {
		return isOverParent() ? ((AbstractTabActivity) getParent()).hasCustomBgImage() : super.hasCustomBgImage();
	}
}
