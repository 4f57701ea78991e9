/*
 * Color helpers working on Android ARGB ints.
 */
package app.core.util;

import android.graphics.Color;

public class ColorUtils {
	/**
	 * White or black, whichever reads better on the given "#RRGGBB" background.
	 */
	public static int getContrastColor(String color) {
		return getTextColor(Color.parseColor(color));
	}

	public static int getTextColor(int background) {
		// Rec. 601 luma on a 0 to 255 scale with a cut at 160: pure blue scores about 29 and gets
		// white text, yellow about 226 and gets black.
		double luminance = 0.299 * Color.red(background) + 0.587 * Color.green(background) + 0.114 * Color.blue(background);
		return luminance < 160 ? Color.WHITE : Color.BLACK;
	}

	/**
	 * Scales the HSV brightness by 1 - factor and keeps alpha; factor 0.2 turns brightness 1.0
	 * into 0.8.
	 */
	public static int darken(int color, double factor) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= (float) (1 - factor);
		return Color.HSVToColor(Color.alpha(color), hsv);
	}
}
