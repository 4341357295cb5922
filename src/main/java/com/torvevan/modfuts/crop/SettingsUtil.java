package com.torvevan.modfuts.crop;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads app settings (the "setting" preferences) and asks the package manager about other apps.
 */
public class SettingsUtil {
    /** Never null: a missing setting reads as "". */
    public static String getValue(Context context, String key) {
        return context.getSharedPreferences("setting", Context.MODE_PRIVATE).getString(key, "");
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
