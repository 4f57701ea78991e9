/*
 * Reads the search bar mode from the default shared preferences, 1 when the setting is absent.
 */
package com.appyet.context;

import android.content.Context;
import android.preference.PreferenceManager;

public class UiSettings {
	public Context context;

	public UiSettings(Context context) {
		this.context = context;
	}

	public int getSearchBarMode() {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("SEARCH_BAR_MODE", 1);
	}
}
