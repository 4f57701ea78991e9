package com.appyet.context;

import android.view.View;

/** Hides and shows the section tab bar that MainActivity hands over. */
public class BarController {
	public View bar;

	public void hide() {
		if (bar != null) bar.setVisibility(View.GONE);
	}

	public void show() {
		if (bar != null) bar.setVisibility(View.VISIBLE);
	}
}
