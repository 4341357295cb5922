package com.torvevan.modfuts;

/**
 * The app's styleable attribute arrays, as the custom views read them.
 */
public final class AppStyles {
    public static final class Styleable {
        public static final int[] ColorBars = R.styleable.ColorBars;
    }
}
