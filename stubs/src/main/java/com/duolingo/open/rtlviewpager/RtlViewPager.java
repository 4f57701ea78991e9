// Stand-in for the RtlViewPager library view, written for this project: a plain ViewPager.
package com.duolingo.open.rtlviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class RtlViewPager extends ViewPager {
	public RtlViewPager(Context context) {
		super(context);
	}

	public RtlViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
