/*
 * Reads integer meta-data entries from this application's manifest through the PackageManager, and
 * getEngineVersion formats the engine_version entry as a string. A NameNotFoundException yields 0,
 * and so does an absent key, since Bundle.getInt defaults to 0.
 */
package com.torvevan.modfuts.crop;

import android.app.Application;
import android.content.pm.PackageManager;

import com.torvevan.modfuts.App;

public class ManifestMeta {

    public static String getEngineVersion() {
        return String.valueOf(getMetaInt("engine_version"));
    }

    public static int getMetaInt(String key) {
        try {
            Application application = App.getInstance();
            PackageManager packageManager = application.getPackageManager();
            return packageManager.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
