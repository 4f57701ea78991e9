/*
 * Pull-to-refresh container that checks several children as scroll targets: a pull starts a
 * refresh only when none of the listed, visible children can scroll further up.
 */
package com.appyet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** A SwipeRefreshLayout that starts a refresh from any of several children (e.g. a list and its empty view). */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
	public View[] swipeableChildren;

	public MultiSwipeRefreshLayout(Context context) {
		super(context);
	}

	public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeableChildren(int... ids) {
		swipeableChildren = new View[ids.length];
		// Ids are looked up among this layout's descendants at call time, so call this after
		// inflation; an id not found leaves a null, which canChildScrollUp skips.
		for (int i = 0; i < ids.length; i++)
			swipeableChildren[i] = findViewById(ids[i]);
	}

	@Override
	public boolean canChildScrollUp() {
		// With no list set, the base class's single-child check applies.
		if (swipeableChildren == null)
			return super.canChildScrollUp();
		for (View child : swipeableChildren)
			if (child != null && child.isShown() && child.canScrollVertically(-1))
				return true;
		// Returning false lets the pull start a refresh.
		return false;
	}
}
