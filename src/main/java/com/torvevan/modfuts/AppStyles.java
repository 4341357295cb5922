package com.torvevan.modfuts;

/**
 * The app's styleable attribute arrays, as the custom views read them.
 */
public final class AppStyles {
    public static final class Styleable {
        public static final int[] ColorBars = R.styleable.ColorBars;
        public static final int[] DegreeBar = R.styleable.DegreeBar;
        public static final int[] LockableView = R.styleable.LockableView;
        public static final int[] TwoWaysRangeSeekBar = R.styleable.TwoWaysRangeSeekBar;
        public static final int[] BottomItem = R.styleable.BottomItem;
        public static final int[] BottomSelectorView = R.styleable.BottomSelectorView;
        public static final int[] MaterialItemWidget = R.styleable.MaterialItemWidget;
    }
}
