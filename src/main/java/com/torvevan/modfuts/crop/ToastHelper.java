/*
 * Shows a message as a long toast through ToastUtil.
 */
package com.torvevan.modfuts.crop;

public class ToastHelper {
    public static void show(String message) {
        ToastUtil.showLong(message);
    }
}
