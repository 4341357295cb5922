/*
 * Checks once whether the named package is installed and caches the answer statically, so later
 * changes in the same process go unseen.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;

public class FacebookChecker {
    private static Boolean installedCache = null;
    private static Boolean unusedCache = null;

    public static boolean isFacebookInstalled(Context context) {
        if (installedCache == null) {
            installedCache = Boolean.valueOf(SettingsUtil.isAppInstalled(context, "com.facebook.katana"));
        }
        return installedCache.booleanValue();
    }
}
