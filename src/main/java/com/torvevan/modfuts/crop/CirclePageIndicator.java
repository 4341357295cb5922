/*
 * Draws one dot for each page of an attached ViewPager and highlights the dot at currentPage.
 * Attaching a pager makes this view the pager's page-change listener. Any other listener must
 * therefore be given to setOnPageChangeListener here, and it still receives every event. onDraw
 * reads the page count from the pager's adapter on every draw, so adapter changes show after the
 * next invalidate.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for ViewPagerIndicator's CirclePageIndicator (published only as an apklib): one dot per
 * page, the current one highlighted. It is the pager's page listener and hands every event on.
 * With snap set, the dot moves only when a page is selected, not while scrolling.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private boolean snap;
    private int currentPage;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The pager keeps a single listener in this slot, so this call replaces whatever listener
        // was set on the pager before.
        viewPager.setOnPageChangeListener(this);
        invalidate();
    }

    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        // currentPage is updated even when no pager is attached, so the highlighted dot can be
        // chosen before setViewPager.
        currentPage = item;
        invalidate();
    }

    private int getPageCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        // A BannerPagerAdapter reports getRealCount instead of getCount. The modulo in onDraw
        // folds larger positions back onto these dots: position 7 with 3 dots highlights dot 1.
        if (adapter instanceof BannerPagerAdapter) {
            return ((BannerPagerAdapter) adapter).getRealCount();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        // With zero or one page nothing is drawn.
        if (count < 2) {
            return;
        }
        // Each dot gets a slot three radii wide. Example: width 300, height 20 and 4 pages give
        // min(10, 25) = 10, so the drawn radius is 8.
        float radius = Math.min(getHeight() / 2f, getWidth() / (3f * count));
        // Centres the row; the first and last centres are (count - 1) * 3 * radius apart. With the
        // numbers above, x = (300 - 90) / 2 = 105, giving centres at 105, 135, 165 and 195.
        float x = (getWidth() - (count - 1) * 3 * radius) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == currentPage % count ? 0xFFFF6A00 : 0xFFBBBBBB);
            canvas.drawCircle(x + i * 3 * radius, getHeight() / 2f, radius * 0.8f, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!snap) {
            // Without snap, the dot moves to the next page once it is more than half in view.
            // Position 2 at offset 0.6 highlights dot 3.
            currentPage = positionOffset > 0.5f ? position + 1 : position;
            invalidate();
        }
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Selection sets the dot whether or not snap is on.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
