/*
 * A swipeable banner that advances its ViewPager every 5 seconds. It loops by stepping through a
 * large index range and wrapping back near the start. The auto-scroll handler posts message code
 * 1, and onHostMessage handles that code by moving to the next item. Page-change callbacks come
 * through the indicator, and they decide when the timer is rescheduled or stopped. When a drag
 * settles on the first or last item, the callbacks tell a ScrollBoundsListener instead of
 * rescheduling. The adapter is needed by most of these paths, so setAdapter must run before
 * scrolling starts.
 */
package com.torvevan.modfuts.crop;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.util.ScreenUtil;

import java.util.ArrayList;

/**
 * Banner with swipe and looping auto-scroll.
 * 
 */
public class BannerView extends RelativeLayout implements ViewPager.OnPageChangeListener,
		BannerHost {

	public interface ScrollBoundsListener {
		public void onReachStart();

		public void onReachEnd();
	}

	/**
	 * Set during initWithSize. It must be an Activity, because it is cast to one to read the
	 * window width.
	 */
	protected Context context = null;
	protected BannerViewPager viewPager = null;
	protected BannerPagerAdapter adapter = null;
	protected CirclePageIndicator indicator = null;
	protected ArrayList<Object> pendingViews = new ArrayList<Object>();
	protected int screenWidth = 0;
	protected AutoScrollHandlerBuilder.AutoScrollHandler autoScrollHandler = new AutoScrollHandlerBuilder(
			this).getHandler();
	private boolean autoScrollEnabled = true;
	private ScrollBoundsListener scrollBoundsListener;
	protected AdapterView.OnItemClickListener onItemClickListener;
	/**
	 * The page position last reported by onPageScrolled. onPageScrollStateChanged reads it when a
	 * drag settles.
	 */
	private int currentPosition;
	/**
	 * The previous scroll state. It lets the idle case tell whether the scroll that just ended was
	 * a user drag.
	 */
	private int scrollState;
	private boolean statisticEnabled;
	private String statisticPage;
	private String statisticFormat;

	/**
	 * constructor
	 * 
	 * @param context
	 */
	public BannerView(Context context, int width, int height) {
		super(context);
		initWithSize(context, width, height);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            context of {@link BannerView}
	 * @param attrs
	 *            tag of xml
	 */
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 *            style of view
	 */
	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Does nothing unless statistics are enabled, the pager and adapter exist, and both the page
	 * name and the format string are non-empty. The region label is the format applied to the
	 * real, unwrapped page index.
	 */
	private void reportStatistic() {
		if (!statisticEnabled
				|| viewPager == null
				|| adapter == null
				|| TextUtils.isEmpty(statisticPage)
				|| TextUtils.isEmpty(statisticFormat)) {
			return;
		}
		int index = adapter.getRealPosition(viewPager.getCurrentItem());
		String region = String.format(statisticFormat, index);
	}

	/**
	 * stop scheduled banner scrolling
	 */
	public void stopAutoScroll() {
		// Cancels only the pending auto-advance message. A page change that is already animating
		// is not undone.
		autoScrollHandler.removeMessages(1);
		viewPager.clearAnimation();
	}

	/**
	 * init views
	 */
	protected void initViews(int width, int height) {
		// Inflated with attachToRoot set to true, so the returned root is this view itself. The
		// pager gets whatever adapter is set at this point, which is null until setAdapter runs.
		ViewGroup rootTmp = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.banner_view_layout, this, true);
		viewPager = (BannerViewPager) rootTmp.findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(1);
		indicator = (CirclePageIndicator) rootTmp.findViewById(R.id.indicator);
		// Page-change callbacks reach this view through the indicator rather than straight from
		// the pager.
		indicator.setOnPageChangeListener(this);
		indicator.setSnap(true);
	}

	/**
	 * init banner view with views/viewPager/pageChangeListener/adapter
	 * 
	 */
	protected void init(Context context) {
		initWithSize(context, getResources().getDimensionPixelSize(
				R.dimen.banner_width), getResources().getDimensionPixelSize(
				R.dimen.banner_height));
	}

	protected void initWithSize(Context cxt, int width, int height) {
		context = cxt;
		screenWidth = ScreenUtil.getWindowWidth((Activity) context);
		initViews(width, height);
	}

	@Override
	public void onHostMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Clears any duplicate queued advance before handling this one.
			autoScrollHandler.removeMessages(1);
			int count = adapter.getRealCount();
			// if there are fewer than two banners, then cancel the circulation
			if (count < 2) {
				return;
			}
			int index = viewPager.getCurrentItem() + 1;
			// past 1200 items, wrap the index back near the start
			if (index > 1200) {
				// The index wraps by the real page count. With 3 real banners, index 1201 becomes
				// 1201 % 3 = 1, so the pager jumps back to item 1.
				int temp = index % count;
				index = 0 + temp;
			}
			viewPager.setCurrentItem(index, true);
			break;
		}
	}

	/**
	 * A start of true moves both the pager and the indicator to the last adapter item. A start of
	 * false moves them to item 0.
	 */
	public void jumpToEdge(boolean start) {
		if (start) {
			int end = adapter.getCount() - 1;
			viewPager.setCurrentItem(end);
			indicator.setCurrentItem(end);
		} else {
			viewPager.setCurrentItem(0);
			indicator.setCurrentItem(0);
		}
	}

	/**
	 * start scheduled banner showing
	 */
	public void scheduleAutoScroll() {
		if (autoScrollEnabled) {
			// Removing first keeps at most one advance queued. This check uses the adapter's total
			// count, while onHostMessage checks the real count.
			autoScrollHandler.removeMessages(1);
			if (adapter.getCount() < 2)
				return;
			autoScrollHandler.sendEmptyMessageDelayed(1, 5000L);
		}
	}

	/**
	 * attach banner to indicator
	 */
	public void attachIndicator() {
		if (adapter == null)
			return;
		// After this call, scheduleAutoScroll posts nothing, because the flag is never set back to
		// true in the code here.
		autoScrollEnabled = false;
		indicator.setViewPager(viewPager);
		indicator.setCurrentItem(0);
		viewPager.setCurrentItem(0, true);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean isActive() {
		// The banner counts as active only while it is attached to a parent.
		return getParent() != null;
	}

	/**
	 * get banner's viewpager
	 * 
	 * @return banner's viewpager
	 */
	public BannerViewPager getBannerViewPager() {
		return viewPager;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			// An IllegalArgumentException raised during interception is swallowed, and the event
			// is then reported as not intercepted.
			result = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
		}
		return result;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:
			// When a drag ends on item 0, the pager's last swipe direction picks the callback. A
			// left swipe reports the end and any other swipe reports the start. Ending on the last
			// item reports the end. Anywhere else, the timer restarts.
			if (scrollState == ViewPager.SCROLL_STATE_DRAGGING && scrollBoundsListener != null) {
				if (currentPosition == 0) {
					if (viewPager.getDirection()) {
						scrollBoundsListener.onReachEnd();
					} else {
						scrollBoundsListener.onReachStart();
					}
				} else if (currentPosition == adapter.getCount() - 1) {
					scrollBoundsListener.onReachEnd();
				} else {
					scheduleAutoScroll();
				}
			} else {
				scheduleAutoScroll();
			}
			break;
		default:
			// Dragging or settling stops the timer, so the banner never auto-advances while the
			// user is scrolling it.
			stopAutoScroll();
		}
		scrollState = state;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int pixelInterval) {
		currentPosition = position;
	}

	@Override
	public void onPageSelected(int position) {
		// Each page change restarts the 5-second countdown from zero.
		scheduleAutoScroll();
		reportStatistic();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		try {
			result = super.onTouchEvent(event);
		} catch (IllegalArgumentException e) {
		}
		return result;
	}

	/**
	 * set adapter for banner
	 * 
	 * @param adapter
	 *            view pager adapter
	 */
	public void setAdapter(BannerPagerAdapter adapter) {
		this.adapter = adapter;
		// The pager must already exist, and initViews creates it during construction.
		viewPager.setAdapter(this.adapter);
	}

	public void setCurrentPage(int index) {
		viewPager.setCurrentItem(index);
		// Refreshes the adapter after the jump, so pages that depend on the current item are
		// rebuilt.
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setScrollBoundsNotify(ScrollBoundsListener listener) {
		scrollBoundsListener = listener;
	}

	public void setStatisticEnabled(boolean statisticEnabled) {
		this.statisticEnabled = statisticEnabled;
	}

}
