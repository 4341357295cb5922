package com.torvevan.modfuts.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.torvevan.modfuts.R;

/**
 * A degree bar that fills itself from the vertical degree layout and keeps its seek bar.
 */
public class VerticalDegreeBarLayout extends BaseDegreeLayout {
    public VerticalDegreeBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        applyAttributes(context, attrs);
    }

    private void initView(Context context) {

        LayoutInflater.from(context).inflate(R.layout.degree_vertical_layout, this);
        // This layout must contain a TwoWaysRangeSeekBar with this id, or the cast fails.
        seekBar   = (TwoWaysRangeSeekBar) findViewById(R.id.vartical_seeker_bar);
        seekBar.invalidate();
    }

    private void applyAttributes(Context context, AttributeSet attrs) {

    }
}
