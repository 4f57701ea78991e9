/*
 * Holds the screen type most recently set; it is null until the first call.
 */
package com.appyet.context;

import app.constant.AppEnums.ScreenType;

public class ScreenTracker {
	public ScreenType currentScreen;

	public void setCurrentScreen(ScreenType screen) {
		currentScreen = screen;
	}
}
