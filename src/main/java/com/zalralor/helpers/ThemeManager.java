/*
 * Keeps static theme state: init stores the resources and settings, and every getter reads colours
 * through them. A call before the first init fails on the null fields, and a later init replaces
 * them for all screens. Each getter builds a new drawable, so a caller can change one without
 * touching the others. Pressed-state backgrounds all come from states, where pressed or selected
 * shows the first drawable and any other state the second.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.zalralor.app_1912.R;

/**
 * Drawables and colours made from the configured colours. A screen's framework calls init
 * before its views are built. The inverse flag gives the highlight colour in place of the
 * navigation and list colours.
 */
public class ThemeManager {

	private static Resources res;
	private static ConfigurationManager conf;

	public static void init(Context context, ConfigurationManager confMan) {
		res = context.getResources();
		conf = confMan;
	}

	public static class Button {
		public static int textColor() {
			return conf.getColor(R.color.button_text_color);
		}
	}

	public static int getWindowColor() {
		return conf.getColor(R.color.window_color);
	}

	public static int getListTextColorTitle() {
		return conf.getColor(R.color.list_text_color_title);
	}

	public static int getListTextColorInfo() {
		return conf.getColor(R.color.list_text_color_info);
	}

	public static int getNavigationColor() {
		return conf.getColor(R.color.navigation_color);
	}

	public static int getHighlightColor() {
		return conf.getColor(R.color.highlight_color);
	}

	public static Drawable getListDivider() {
		return new ColorDrawable(conf.getColor(R.color.divider_color));
	}

	public static ColorDrawable getHighlightDrawable() {
		return new ColorDrawable(getHighlightColor());
	}

	public static Drawable getNavigationBackground(Boolean inverse) {
		// The flag is unboxed here, so it must not be null.
		return new ColorDrawable(inverse ? getHighlightColor() : getNavigationColor());
	}

	public static StateListDrawable getTabBackground() {
		return states(getHighlightDrawable(), getNavigationBackground(Boolean.FALSE));
	}

	public static Drawable getTransparentDrawable() {
		return new ColorDrawable(Color.TRANSPARENT);
	}

	public static Drawable getSemiTransparentDrawable(int color) {
		// Alpha 170 of 255, about two-thirds opaque, which replaces the colour's own alpha.
		return new ColorDrawable(withAlpha(color, 170));
	}

	public static Drawable getTransparentTitleBackground() {
		// Black at alpha 0x99, which is 153 of 255.
		return new ColorDrawable(0x99000000);
	}

	public static StateListDrawable getListColorStates(int index, Boolean inverse) {
		return getListColorStates(index, 255, inverse);
	}

	/**
	 * Even and odd list rows take the two list colours, at the given alpha; pressed or selected,
	 * the highlight colour.
	 */
	public static StateListDrawable getListColorStates(int index, int alpha, Boolean inverse) {
		// Position 0 takes the even colour, 1 the odd one, 2 the even one again.
		int color = index % 2 == 0 ? conf.getListColorEven() : conf.getListColorOdd();
		return states(new ColorDrawable(getHighlightColor()),
				new ColorDrawable(withAlpha(inverse ? getHighlightColor() : color, alpha)));
	}

	public static StateListDrawable getArrowRight() {
		// Pressed, the arrow is tinted with the highlight colour; otherwise it is drawn as
		// shipped.
		return states(getColoredBitmap(R.drawable.arrow_right, Boolean.TRUE), res.getDrawable(R.drawable.arrow_right));
	}

	/**
	 * The drawable tinted with the list title colour, or the highlight colour when inverse.
	 */
	public static Drawable getColoredBitmap(int drawableId, Boolean inverse) {
		// The resource must be a bitmap or the cast throws. mutate gives this drawable its own
		// state, so the tint doesn't spread to other uses of the same resource.
		BitmapDrawable drawable = (BitmapDrawable) res.getDrawable(drawableId).mutate();
		// SRC_ATOP paints the colour only where the image is opaque, so the shape is kept.
		drawable.setColorFilter(inverse ? getHighlightColor() : getListTextColorTitle(), PorterDuff.Mode.SRC_ATOP);
		return drawable;
	}

	public static GradientDrawable getDrawableWithRoundCorners(int startColor, int endColor, float radius,
			int strokeColor, int strokeWidth, int alpha) {
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { startColor, endColor });
		drawable.setCornerRadius(radius);
		drawable.setStroke(strokeWidth, strokeColor);
		// Alpha applies to the whole drawable, stroke included, from 0 to 255.
		drawable.setAlpha(alpha);
		return drawable;
	}

	private static StateListDrawable states(Drawable pressed, Drawable normal) {
		StateListDrawable states = new StateListDrawable();
		// The first matching entry wins, so the empty state set has to come last or it would match
		// every state.
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		states.addState(new int[] { android.R.attr.state_selected }, pressed);
		states.addState(new int[0], normal);
		return states;
	}

	private static int withAlpha(int color, int alpha) {
		// Keeps the RGB bits and puts the alpha in the top byte: 0xFF336699 with 170 gives
		// 0xAA336699.
		return (color & 0x00FFFFFF) | (alpha << 24);
	}
}
