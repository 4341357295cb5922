package com.torvevan.modfuts.crop;

import android.content.Context;

public class EffectFeatures {
    /**
     * Readies the strip for a new catalog: stops its animation and goes back to the first item.
     */
    public static void prepareGallery(Context context, HorizontalListView gallery) {
        gallery.clearAnimation();
        gallery.setSelection(0);
    }
}
