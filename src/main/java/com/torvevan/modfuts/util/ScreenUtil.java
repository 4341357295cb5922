/*
 * Caches the screen width, height and density from the application's default display the first
 * time either getter needs them. A cached value of 0 or less counts as not loaded, and any load
 * refreshes all three values together. getWindowWidth instead queries the given activity's display
 * on every call and caches nothing.
 */
package com.torvevan.modfuts.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.torvevan.modfuts.App;

public class ScreenUtil {

    private static int screenWidth, screenHeight;
    private static float screenDensity;

    public static int getScreenWidth() {
        if (screenWidth <= 0) {
            loadDisplayMetrics();
        }

        return screenWidth;
    }

    public static int getWindowWidth(Activity ctx) {
        DisplayMetrics dm = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight() {
        if (screenHeight <= 0) {
            loadDisplayMetrics();
        }

        return screenHeight;
    }

    private static void loadDisplayMetrics() {
        WindowManager wm = (WindowManager)App.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        screenDensity = outMetrics.density;
    }

}
