/*
 * Receives ObservableListView's scroll offsets and the start and end of each touch.
 */
package com.appyet.view.observablescrollview;

public interface ObservableScrollViewCallbacks {
	void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

	void onDownMotionEvent();

	void onUpOrCancelMotionEvent(ScrollState scrollState);
}
