package com.torvevan.modfuts.crop;

import java.util.ArrayList;
import java.util.List;

/**
 * Recently used decoration items of the "recent" package, newest first, kept for the run of the app.
 */
public class RecentStore {
    private static final List<RecentCropItem> items = new ArrayList<RecentCropItem>();

    public static int getCount(boolean recent) {
        return getItems(recent).size();
    }

    public static List<RecentCropItem> getItems(boolean recent) {
        return recent ? new ArrayList<RecentCropItem>(items) : new ArrayList<RecentCropItem>();
    }

    /** Records an applied item; the image doubles as its icon. Using it again moves it to the front. */
    public static void add(String imagePath, boolean fromAsset) {
        RecentCropItem item = new RecentCropItem();
        item.title = imagePath;
        item.path = imagePath;
        item.checked = fromAsset;
        items.remove(item);
        items.add(0, item);
    }
}
