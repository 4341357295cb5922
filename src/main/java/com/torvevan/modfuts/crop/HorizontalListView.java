/*
 * Shows an adapter's items in one scrollable row. offset is how far the content has been scrolled
 * left. Each onLayout rebuilds the children from the adapter at content positions and then shifts
 * them all by -offset. A drag moves the existing children with offsetLeftAndRight, without a new
 * layout. Data changes reach the view through the observer, which requests a layout. Every touch
 * goes to the GestureDetector before the children see it.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-row list: the adapter's views stand side by side, dividerWidth apart, and a drag scrolls
 * them. A tap on an item reports an item click. On layout the list scrolls so that the selected
 * item shows, unless setScrollToSelectedViewWhenLayout(false) was called.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private int dividerWidth = 0;
    /**
     * Ranges from 0 to contentWidth - getWidth(). A child's screen left is its content x minus
     * offset.
     */
    private int offset = 0;
    /**
     * The width of all children plus the dividers between them, with no divider after the last
     * one.
     */
    private int contentWidth = 0;
    private int selectedPosition = INVALID_POSITION;
    private boolean scrollToSelected = true;
    private final GestureDetector gestureDetector;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the gesture, so the detector goes on to report scrolls and
                // taps.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx is the previous x minus the current x. A finger moving left gives a positive
                // dx and scrolls the content left.
                scrollContent((int) dx);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // The child index serves as the adapter position, because onLayout adds
                        // every item as a child, in order, from 0. Child left and right already
                        // include the offset, so screen x compares directly.
                        return performItemClick(child, i, adapter.getItemId(i));
                    }
                }
                return false;
            }
        });
        // No double taps here: a quick tap on a neighbouring item is a tap of its own.
        gestureDetector.setOnDoubleTapListener(null);
    }

    public void setDividerWidth(int width) {
        this.dividerWidth = width;
        requestLayout();
    }

    public void setScrollToSelectedViewWhenLayout(boolean scroll) {
        this.scrollToSelected = scroll;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // The old adapter is unregistered so that its changes no longer trigger layouts here.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // The new adapter starts at the left. The old views are dropped so they are not handed to
        // it as convert views.
        offset = 0;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // Works as a position lookup because child index equals adapter position.
        return selectedPosition >= 0 && selectedPosition < getChildCount() ? getChildAt(selectedPosition) : null;
    }

    @Override
    public void setSelection(int position) {
        // Only records the position. Any scrolling to it happens in onLayout, and only when
        // scrollToSelected is on.
        selectedPosition = position;
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Because onDown returns true, the detector takes every down event and the children never
        // receive it, so item taps come only through onSingleTapUp.
        return gestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    private void scrollContent(int dx) {
        // Example: contentWidth 1200 and width 480 give a maximum of 720, so offset 700 with dx 50
        // becomes 720. If the content is narrower than the view, the upper bound is negative and
        // max pins the offset at 0.
        int newOffset = Math.max(0, Math.min(offset + dx, contentWidth - getWidth()));
        for (int i = 0; i < getChildCount(); i++) {
            // Moving from 100 to 150 shifts every child 50 pixels left.
            getChildAt(i).offsetLeftAndRight(offset - newOffset);
        }
        offset = newOffset;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When the height is not exact, the row takes the natural height of item 0, measured from
        // a fresh view with no limits.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            View first = adapter.getView(0, null, this);
            first.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            setMeasuredDimension(getMeasuredWidth(), first.getMeasuredHeight());
        }
    }

    /**
     * The views are built again on each layout; the old ones go back to the adapter as convert
     * views.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Old child i is passed back as the convert view for position i only.
        List<View> old = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        int height = bottom - top;
        int x = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                // Without params, an item takes its own width and the full row height.
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
            // A fixed width in the params is measured exactly; otherwise the width is unbounded,
            // so the child takes its natural width. The height may not exceed the row.
            child.measure(params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            // Centres the item vertically: a 100 px row and a 60 px child give a top of 20.
            int childTop = (height - child.getMeasuredHeight()) / 2;
            child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + dividerWidth;
        }
        // The last divider is removed: three 100 px children with 10 px dividers give x = 330 and
        // a width of 320. An empty adapter gives -10, which becomes 0.
        contentWidth = Math.max(0, x - dividerWidth);
        if (scrollToSelected && selectedPosition >= 0 && selectedPosition < getChildCount()) {
            View selected = getChildAt(selectedPosition);
            // If any part of the selected item lies outside the visible window from offset to
            // offset plus width, the item is aligned to the left edge. The clamp below may then
            // pull it back near the end.
            if (selected.getLeft() - offset < 0 || selected.getRight() - offset > getWidth()) {
                offset = selected.getLeft();
            }
        }
        // Clamped again because the content or the view width may have changed since the last
        // scroll.
        offset = Math.max(0, Math.min(offset, contentWidth - getWidth()));
        for (int i = 0; i < getChildCount(); i++) {
            // Children were placed at content positions; this moves them to screen positions.
            getChildAt(i).offsetLeftAndRight(-offset);
        }
    }
}
