/*
 * Registers shadows for TabHost, TabSpec, ActivityGroup and TabActivity that override nothing, so
 * those calls run the framework's own code. The activity shadow changes only getParent, and the
 * sandbox-authority shadow always answers false.
 */
package com.zalralor.app_1912;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helpers: shadows with no behaviour of their own, so that Android's real TabActivity,
 * ActivityGroup and TabHost code runs under Robolectric (listed in robolectric.properties).
 */
public class TabShadows {

	@Implements(TabHost.class)
	public static class RealTabHostShadow extends ShadowViewGroup {}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpecShadow {}

	@Implements(Activity.class)
	public static class ParentAwareShadowActivity extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			Activity parent = super.getParent();
			// When Robolectric's answer is null, the parent is read from the framework's mParent
			// field, so embedded tab activities still find their host.
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroupShadow extends ParentAwareShadowActivity {}

	@Implements(TabActivity.class)
	public static class RealTabActivityShadow extends RealActivityGroupShadow {}

	/**
	 * The class is named as a string because it is not in the public SDK. Answering false means no
	 * launch intent is handled as a sandbox activity.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandboxShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
