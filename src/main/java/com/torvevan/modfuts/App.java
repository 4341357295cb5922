package com.torvevan.modfuts;

import android.app.Application;
import android.content.Context;

import com.torvevan.modfuts.crop.FeatureFlags;
import com.torvevan.modfuts.crop.ToastUtil;
import com.torvevan.modfuts.util.ScreenUtils;

/**
 * The application: keeps the one instance for code that has no Context at hand, and runs the
 * static initialisers of the helpers before any screen starts.
 */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ScreenUtils.init(this);
        FeatureFlags.init(this);
        ToastUtil.init(this);
    }
}
