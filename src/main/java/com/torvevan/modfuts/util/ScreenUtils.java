/*
 * Holds display metrics in static fields that init copies from the context's DisplayMetrics. Until
 * init runs, readers see density 1.0 and zero sizes and ratio.
 */
package com.torvevan.modfuts.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {
    public static float density = 1.0f;
    public static int screenWidth;
    public static int screenHeight;
    public static double screenRatio = 0.0;

    public static int dpToPx(float dip) {
        // Rounds to the nearest pixel: with density 2.75, 10 dp gives 28.
        return Math.round(density * dip);
    }

    // Gap to leave between items of the given size laid out in total, or 0 when the remainder fits as is.
    public static int computeGap(int item, int total) {
        // With item 100, total 310 leaves 10, under a quarter, so one of the 3 items is dropped
        // and the gap is (310-50)/2-100 = 30. Total 390 leaves 90, giving (390-50)/3-100 = 13, and
        // total 350 gives 0.
        int output = 0;
        if (item > 0 && total >= item) {
            int itemCount = total / item;
            int remainingSpace = total % item;
            if (remainingSpace < item * 0.25 && itemCount > 1) {
                itemCount--;
            } else if (remainingSpace > item * 0.75) {
            } else {
                return 0;
            }
            int spaceAroundBlock = (total - item / 2) / itemCount;
            output = spaceAroundBlock - item;
        }
        return output;
    }

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenRatio = (1.0 * dm.heightPixels) / dm.widthPixels;
    }
}
