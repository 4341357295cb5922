package com.torvevan.modfuts.crop;

public class SaveSettings {
    /**
     * The save task asks this from its background thread, where no dialog may be shown.
     */
    public static boolean shouldShowDialog() {
        return false;
    }
}
