/*
 * Reports which language the app's localized language_cloud string resource holds by comparing it
 * with fixed codes, and exposes that value and language_new. A null context makes each check
 * return false and each getter return "zh-CN".
 */
package com.torvevan.modfuts.util;

import android.content.Context;

import com.torvevan.modfuts.R;

public class LanguageUtils {
    public static boolean isChineseLanguage(Context context) {
        if (context == null) {
            return false;
        }
        String resultLanguage = context.getResources().getString(R.string.language_cloud);
        // Both the simplified and the traditional Chinese codes count as Chinese.
        if ("zh-CN".equals(resultLanguage) || "zh-TW".equals(resultLanguage)) {
            return true;
        }
        return false;
    }

    public static boolean isKoreanLanguage(Context context) {
        if (context == null) {
            return false;
        }
        if ("ko".equals(context.getResources().getString(R.string.language_cloud))) {
            return true;
        }
        return false;
    }

    public static boolean isJapaneseLanguage(Context context) {
        if (context == null) {
            return false;
        }
        if ("ja".equals(context.getResources().getString(R.string.language_cloud))) {
            return true;
        }
        return false;
    }

    public static String getCloudLanguage(Context context) {
        if (context == null) {
            return "zh-CN";
        }
        // The value is resolved through the context's resources, so it follows whichever locale
        // resource set is active.
        return context.getResources().getString(R.string.language_cloud);
    }

    public static String getNewLanguage(Context context) {
        if (context == null) {
            return "zh-CN";
        }
        return context.getResources().getString(R.string.language_new);
    }
}
