/*
 * Builds a horizontally scrolling tab bar tied to a ViewPager: a row of text tabs with a colored
 * indicator bar along the bottom and a thin divider line drawn under everything. setViewPager
 * reads one title per adapter page, builds the tabs through setTabs and then installs a page
 * listener. That listener moves the indicator while pages scroll and marks the chosen tab
 * selected. Tab clicks go back the other way and set the pager's current item, so the pager and
 * the bar stay in step through the shared viewPager field.
 */
package com.torvevan.modfuts.cpu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torvevan.modfuts.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TabBarLayout extends HorizontalScrollView{
	private RelativeLayout tabRoot;
	private LinearLayout tabStrip;
	private View indicator;
	private Paint dividerPaint;
	private ViewPager viewPager;
	
	public TabBarLayout(Context context) {
		super(context);
		init();
	}

	public TabBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TabBarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Builds the view tree: this scroll view holds tabRoot, which holds tabStrip for the tabs and
	 * the indicator pinned to the bottom. The indicator takes the same width and left margin as
	 * each tab, so at zero translation it sits under the first tab.
	 */
	private void init() {
		setOverScrollMode(OVER_SCROLL_NEVER);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		tabStrip = new LinearLayout(getContext());
		tabStrip.setPadding(0, 0, getResources().getDimensionPixelOffset(R.dimen.tab_layout_padding_right), 0);
		tabRoot = new RelativeLayout(getContext());
		tabRoot.addView(tabStrip, new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		indicator = new View(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				getResources().getDimensionPixelOffset(R.dimen.tab_item_text_width),
				getResources().getDimensionPixelOffset(R.dimen.tab_item_indicator_height));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.tab_item_margin);
		indicator.setBackgroundColor(getResources().getColor(R.color.textBlue));
		tabRoot.addView(indicator, params);
		addView(tabRoot, new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		// A ViewGroup skips onDraw unless this is cleared, and the divider line would then never
		// be drawn.
		setWillNotDraw(false);
		dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dividerPaint.setColor(0xFFAAAAAA);
		dividerPaint.setStyle(Paint.Style.STROKE);
		dividerPaint.setStrokeWidth(1);
	}
	
	/**
	 * One tab step is a tab's width plus its left margin, matching the layout params used in
	 * setTabs. For example, a 100 px width and a 10 px margin give 110 px. This replaces any
	 * page-change listener the pager already had.
	 */
	private void setupPageListener(ViewPager pager) {
		final int tabWidth = getResources().getDimensionPixelOffset(R.dimen.tab_item_text_width) 
				+ getResources().getDimensionPixelOffset(R.dimen.tab_item_margin);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				setSelected(position);
				// Scrolls the bar so the selected tab's left edge lines up with the start of the
				// view, as far as the scroll range allows.
				smoothScrollTo(position * tabWidth, 0);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Slides the indicator in step with the swipe. At position 1 with offset 0.5 and a
				// 110 px step, it sits at 165 px, halfway between tabs 1 and 2.
				indicator.setTranslationX((position + positionOffset) * tabWidth);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draws the divider along the bottom edge, at y equal to the measured height, across the
		// whole visible width.
		canvas.drawLine(0, getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight(), dividerPaint);
	}
	
	/**
	 * Overloads View.setSelected(boolean). It marks exactly one tab child selected and clears the
	 * rest. A position outside the range clears every tab.
	 */
	public void setSelected(int position) {
		for (int i = 0, count = tabStrip.getChildCount(); i < count; i++) {
			tabStrip.getChildAt(i).setSelected(i==position);
		}
	}
	
	/**
	 * Rebuilds every tab from scratch. The click handler looks up its page with indexOf, so if
	 * titles repeat, clicking any copy selects the first matching page.
	 */
	public void setTabs(final List<String> titles) {
		tabStrip.removeAllViews();
		for (final String title : titles) {
			TabItemView tabItem = new TabItemView(getContext());
			tabItem.setText(title);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					getResources().getDimensionPixelOffset(R.dimen.tab_item_text_width),
					LayoutParams.MATCH_PARENT);
			params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.tab_item_margin);
			tabStrip.addView(tabItem, params);
			tabItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = titles.indexOf(title);
					viewPager.setCurrentItem(index);
				}
			});
		}
		setSelected(0);
	}
	
	/**
	 * The pager must already have an adapter, and every getPageTitle result must be non-null,
	 * because toString is called on each one.
	 */
	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		PagerAdapter adapter = pager.getAdapter();
		int cnt = adapter.getCount();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < cnt; i++) {
			titles.add(adapter.getPageTitle(i).toString());
		}
		setTabs(titles);
		setupPageListener(pager);
	}
	
}
