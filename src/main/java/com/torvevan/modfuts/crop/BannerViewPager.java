/*
 * Extends ViewPager so a looping banner keeps horizontal swipes away from scrolling parents and
 * still lets vertical drags through. updateDragState runs on both the intercept path and the touch
 * path. It classifies each gesture once it moves more than 5 px, and it blocks or releases parent
 * interception to match. onTouchEvent also records whether the last swipe went left, which
 * BannerView reads through getDirection. An optional container gets its interception blocked on
 * each touch-down.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class BannerViewPager extends ViewPager {
	private float startX = -1;

	private float startY = -1;

	private float downX;

	private ViewGroup container;

	private boolean swipedLeft;

	/**
	 * Drag state: 0 means not yet decided, 1 means vertical and already handed to the parent, and
	 * 2 means horizontal and kept by this pager.
	 */
	private int dragState = 0;

	public static final String TAG = BannerViewPager.class.getSimpleName();

	public BannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Child views on the pages cannot take focus, so focus never shifts pages on its own.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	private void updateDragState(MotionEvent ev) {
		if (isLoopable()) {
			float x = ev.getX();
			float y = ev.getY();
			// The first event of a gesture records its start point and blocks parent interception
			// until the direction is known. That request also passes up through every ancestor.
			if (dragState == 0 && startX == -1) {
				startX = x;
				startY = y;
				getParent().requestDisallowInterceptTouchEvent(true);
			}

			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (dragState == 0) {
					float offsetX = Math.abs(x - startX);
					float offsetY = Math.abs(y - startY);
					// The dominant axis wins only after it moves more than 5 px. A vertical drag
					// releases the parents so they can scroll.
					if (offsetX > offsetY && offsetX > 5) {

						dragState = 2;
					} else if (offsetX < offsetY && offsetY > 5) {

						getParent().requestDisallowInterceptTouchEvent(false);
						dragState = 1;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A vertical gesture already released the parents, so only horizontal or undecided
				// gestures release them here. The state then resets for the next touch.
				if (dragState == 2 || dragState == 0) {

					getParent().requestDisallowInterceptTouchEvent(false);
				}
				dragState = 0;
				startX = -1;
				startY = -1;
				break;
			}
		}
	}

	/**
	 * Any adapter that is not a BannerPagerAdapter counts as loopable. A BannerPagerAdapter needs
	 * at least 2 real pages.
	 */
	private boolean isLoopable() {
		PagerAdapter adapter = getAdapter();
		return !(adapter instanceof BannerPagerAdapter)
				|| ((BannerPagerAdapter) adapter).getRealCount() >= 2;
	}

	public boolean getDirection() {
		return swipedLeft;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = super.onInterceptTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_DOWN && isLoopable()
				&& container != null) {
			container.requestDisallowInterceptTouchEvent(true);
		}
		updateDragState(ev);
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;
		updateDragState(ev);
		try {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				break;
			case MotionEvent.ACTION_UP:
				float deltaX = downX - ev.getX();
				// The value is true when the finger ended to the left of where it went down. A
				// zero-distance tap gives false.
				swipedLeft = deltaX > 0;
				break;
			}
			// Any exception from the pager's own touch handling is printed and swallowed, and the
			// event still reports as consumed.
			result = super.onTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void setContainer(ViewGroup container) {
		this.container = container;
	}

}
