/*
 * Tab row for a ViewPager. setViewPager registers a page listener and builds one equally weighted
 * TextView per adapter page. The listener stores the current page and scroll offset, redraws, and
 * forwards each event to the optional delegate set with setOnPageChangeListener. onDraw paints an
 * underline, dividers between tabs and an indicator that slides from the current tab toward the
 * next by that offset. The style setters either redraw or restyle the tabs.
 */
package com.appyet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/** One tab per page title of a ViewPager, with an indicator under the selected tab that follows the pager. */
public class PagerSlidingTabStrip extends LinearLayout {
	public ViewPager pager;
	public ViewPager.OnPageChangeListener delegatePageListener;
	public int currentPosition;
	public float currentOffset;
	public int indicatorColor = 0xFF666666;
	public int indicatorHeight;
	public int underlineColor = 0x1A000000;
	public int underlineHeight;
	public int dividerColor = 0x1A000000;
	public int dividerPadding;
	public int textColor = 0xFF666666;
	public int textSize;
	public boolean allCaps = true;
	public Paint paint = new Paint();

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// LinearLayout skips onDraw by default; without this line the underline and indicator
		// would never be painted.
		setWillNotDraw(false);
		float density = getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (3 * density);
		underlineHeight = (int) (2 * density);
		dividerPadding = (int) (12 * density);
		// Sizes are converted once from dp to pixels. The text size uses the scaled density, so it
		// follows the user's font scale: 14 at a scaled density of 3 gives 42px.
		textSize = (int) (14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentPosition = position;
				// positionOffset runs from 0 up to just below 1 as the page moves toward position
				// + 1; onDraw uses it to slide the indicator.
				currentOffset = positionOffset;
				invalidate();
				if (delegatePageListener != null)
					delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				// A selection snaps the indicator onto the tab with no offset.
				currentOffset = 0f;
				invalidate();
				if (delegatePageListener != null)
					delegatePageListener.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (delegatePageListener != null)
					delegatePageListener.onPageScrollStateChanged(state);
			}
		});
		// Builds the tabs immediately, so the pager must already have an adapter.
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		// Rebuilds everything from scratch; call this again after the adapter's pages or titles
		// change.
		removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// The final copy gives each click listener its own index.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 splits the width equally, e.g. 4 tabs on a 1080px strip get
			// 270px each.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// Resets to the pager's current page, so the indicator matches it before any scroll event
		// arrives.
		currentPosition = pager.getCurrentItem();
		currentOffset = 0f;
		updateTabStyles();
	}

	public void updateTabStyles() {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setTextColor(textColor);
			// The size is in pixels, matching the value computed in the constructor.
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setAllCaps(allCaps);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getChildCount();
		// Without tabs there is nothing to place the indicator against.
		if (count == 0)
			return;
		int height = getHeight();
		paint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, getWidth(), height, paint);
		paint.setColor(dividerColor);
		// A divider follows every tab except the last: a 1px line at the tab's right edge, inset
		// by dividerPadding at top and bottom.
		for (int i = 0; i < count - 1; i++) {
			View tab = getChildAt(i);
			canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + 1, height - dividerPadding, paint);
		}
		// Clamped in case the stored position exceeds the tab count, e.g. after the tabs are
		// rebuilt with fewer pages.
		View tab = getChildAt(Math.min(currentPosition, count - 1));
		float left = tab.getLeft();
		float right = tab.getRight();
		// Interpolates only when a next tab exists; on the last tab any offset is ignored.
		if (currentOffset > 0f && currentPosition < count - 1) {
			View next = getChildAt(currentPosition + 1);
			// Linear interpolation toward the next tab: with tab 0 at 0–270, tab 1 at 270–540 and
			// an offset of 0.5, the indicator spans 135–405.
			left += currentOffset * (next.getLeft() - left);
			right += currentOffset * (next.getRight() - right);
		}
		paint.setColor(indicatorColor);
		// Drawn last, on top of the underline, with its own height measured from the bottom edge.
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// There is only one delegate; a later call replaces the earlier one.
		delegatePageListener = listener;
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		// Setters for drawn parts need only a redraw; the text setters below go through
		// updateTabStyles to restyle every tab.
		invalidate();
	}

	public void setIndicatorHeight(int px) {
		indicatorHeight = px;
		invalidate();
	}

	public void setUnderlineColor(int color) {
		underlineColor = color;
		invalidate();
	}

	public void setUnderlineHeight(int px) {
		underlineHeight = px;
		invalidate();
	}

	public void setDividerColor(int color) {
		dividerColor = color;
		invalidate();
	}

	public void setDividerPadding(int px) {
		dividerPadding = px;
		invalidate();
	}

	public void setTextColor(int color) {
		textColor = color;
		updateTabStyles();
	}

	public void setTextSize(int px) {
		// Takes pixels, not sp.
		textSize = px;
		updateTabStyles();
	}

	public void setAllCaps(boolean caps) {
		allCaps = caps;
		updateTabStyles();
	}
}
