package com.torvevan.modfuts.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A panel that holds one seek bar; subclasses inflate it and set seekBar. */
public class BaseDegreeLayout extends RelativeLayout {
    protected TwoWaysRangeSeekBar seekBar;

    public BaseDegreeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoWaysRangeSeekBar getSeekBar() {
        return this.seekBar;
    }
}
