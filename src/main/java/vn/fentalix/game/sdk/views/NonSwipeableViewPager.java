/*
 * Blocks every swipe by refusing both touch interception and touch handling, so the pages move
 * only through setCurrentItem, which always switches without the smooth scroll.
 */
package vn.fentalix.game.sdk.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager that only the menu moves: swipes are ignored and pages change without scrolling.
 */
public class NonSwipeableViewPager extends ViewPager {
	public NonSwipeableViewPager(Context context) {
		super(context);
	}

	public NonSwipeableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false here and in onTouchEvent leaves every touch to the child pages, so the
		// pager never drags.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item, false);
	}
}
