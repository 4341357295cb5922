package com.torvevan.modfuts.crop;

import com.torvevan.modfuts.App;
import com.toast.util.ToastUtil;

/**
 * Shows a toast with the application context, so callers need no Context of their own.
 */
public class ToastHelper {
    public static void show(String message) {
        ToastUtil.show(App.getAppContext(), message);
    }
}
