/*
 * Builds its title, left slot and right slot in code in the constructor. Each slot holds one child
 * at a time, swapped through setLeftView and setRightView. The back listener is read only when a
 * tap arrives, so it can be set or replaced at any time.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar with a left slot (a back button until setLeftView replaces it; a tap on the slot goes
 * back), a centred title and a right slot. Children from the layout stay in place.
 */
public class TopBarLayout extends RelativeLayout {
    private final FrameLayout leftSlot;
    private final FrameLayout rightSlot;
    private final TextView titleView;
    /**
     * May stay null; a tap on the left slot then does nothing.
     */
    private OnBackClickListener backListener;

    public interface OnBackClickListener {
        void onBack();
    }

    public TopBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        // The size is in scaled pixels, the TextView default unit.
        titleView.setTextSize(18);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        leftSlot = new FrameLayout(context);
        // MATCH_PARENT height makes the slot span the bar's full height, so the tappable area is
        // taller than the label.
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftSlot, leftParams);
        // The listener sits on the slot rather than on its child, so it survives setLeftView; a
        // clickable child set in its place takes the taps itself, and the back action then does
        // not fire.
        leftSlot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onBack();
                }
            }
        });
        TextView back = new TextView(context);
        back.setText("返回");
        back.setTextColor(Color.WHITE);
        back.setGravity(Gravity.CENTER);
        // setPadding takes raw pixels, so the label's width changes with screen density.
        back.setPadding(30, 0, 30, 0);
        // Goes through setLeftView so the default label gets the same layout params as any later
        // replacement.
        setLeftView(back);

        rightSlot = new FrameLayout(context);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightSlot, rightParams);
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        this.backListener = listener;
    }

    public void setLeftView(View view) {
        // Clearing the slot first keeps at most one child in it, which getLeftView relies on when
        // it returns child 0.
        leftSlot.removeAllViews();
        leftSlot.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public View getLeftView() {
        // Child 0 is the only child setLeftView leaves; null is returned only when the slot is
        // empty.
        return leftSlot.getChildCount() > 0 ? leftSlot.getChildAt(0) : null;
    }

    public void setRightView(View view) {
        // Replaces any earlier right view, just as setLeftView does for the left slot.
        rightSlot.removeAllViews();
        rightSlot.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }
}
