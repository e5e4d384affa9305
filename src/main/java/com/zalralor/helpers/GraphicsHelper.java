/*
 * A colour helper that works in HSV, so the hue and saturation stay and only the brightness moves.
 */
package com.zalralor.helpers;

import android.graphics.Color;

public class GraphicsHelper {

	/**
	 * Moves the colour's brightness by the amount, towards the middle: a light colour is darkened
	 * and a dark one lightened, as for a disabled control's text.
	 */
	public static int changeLightness(int color, float amount) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// With amount 0.3, a value of 0.8 gives 0.5 and a value of 0.2 gives 0.5. Exactly 0.5
		// counts as dark and goes up to 0.8, and results are clamped to 0 to 1.
		hsv[2] = hsv[2] > 0.5f ? Math.max(0f, hsv[2] - amount) : Math.min(1f, hsv[2] + amount);
		return Color.HSVToColor(Color.alpha(color), hsv);
	}
}
