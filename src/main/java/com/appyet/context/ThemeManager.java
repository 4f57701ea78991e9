/*
 * Supplies fixed theme colors and reads the dark-theme flag from the default shared preferences,
 * which is false when unset.
 */
package com.appyet.context;

import android.content.Context;
import android.preference.PreferenceManager;

public class ThemeManager {
	public Context context;
	/**
	 * getTheme returns this same instance every time, so changes to its fields are seen
	 * everywhere.
	 */
	public Theme theme = new Theme();

	public ThemeManager(Context context) {
		this.context = context;
	}

	public Theme getTheme() {
		return theme;
	}

	public boolean isDarkTheme() {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("THEME_DARK", false);
	}

	public static class Theme {
		public String ActionBarBgColor = "#3F51B5";
		public String FloatActionButtonBgColor = "#FF4081";
	}
}
