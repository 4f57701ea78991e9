/*
 * Tracks the list's vertical scroll offset in pixels and reports it, together with the start and
 * end of each touch, to one ObservableScrollViewCallbacks. An internal scroll listener is
 * installed once in init. It forwards each event to the caller's listener and then runs
 * updateScrollY, which sums the cached row heights above the first visible row. dispatchTouchEvent
 * sets firstScroll, dragging and scrollState on down, up and cancel, and these flags travel with
 * each onScrollChanged call.
 */
package com.appyet.view.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that reports its scroll position (pixels from the top) and, when a touch ends,
 * the direction of the last scroll.
 */
public class ObservableListView extends ListView {
	public ObservableScrollViewCallbacks callbacks;
	public OnScrollListener originalScrollListener;
	public SparseIntArray childHeights = new SparseIntArray();
	public int scrollY;
	public boolean firstScroll;
	public boolean dragging;
	public ScrollState scrollState = ScrollState.STOP;

	public ObservableListView(Context context) {
		super(context);
		init();
	}

	public ObservableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// This goes to super because the override below only stores the listener; without it the
		// offset would never update.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				if (originalScrollListener != null)
					originalScrollListener.onScrollStateChanged(view, state);
			}

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				if (originalScrollListener != null)
					originalScrollListener.onScroll(view, first, visibleCount, totalCount);
				updateScrollY();
			}
		});
	}

	/**
	 * The internal listener stays in place; the given listener, null included, only becomes the
	 * target that events are forwarded to.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		originalScrollListener = listener;
	}

	public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	private void updateScrollY() {
		if (getChildCount() == 0)
			return;
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++)
			childHeights.put(first + i, getChildAt(i).getHeight());
		View firstChild = getChildAt(0);
		int y = -firstChild.getTop();
		// Rows above the first visible one that were never measured count as the first child's
		// height. Example: first = 2, first child top -30 and height 80, position 0 cached at 100,
		// position 1 never measured: y = 30 + 100 + 80 = 210.
		for (int p = 0; p < first; p++)
			y += childHeights.get(p, firstChild.getHeight());
		if (y == scrollY)
			return;
		scrollState = y > scrollY ? ScrollState.UP : ScrollState.DOWN;
		scrollY = y;
		if (callbacks != null) {
			callbacks.onScrollChanged(y, firstScroll, dragging);
			// Cleared only once a callback has received it; with no callbacks set, it stays true
			// until the touch ends.
			firstScroll = false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				firstScroll = dragging = true;
				scrollState = ScrollState.STOP;
				if (callbacks != null)
					callbacks.onDownMotionEvent();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				firstScroll = dragging = false;
				if (callbacks != null)
					callbacks.onUpOrCancelMotionEvent(scrollState);
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
