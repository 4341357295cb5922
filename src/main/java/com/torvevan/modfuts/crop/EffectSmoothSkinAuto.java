/*
 * Passes the bitmap to ThumbnailCache.getThumbnail, discards that result, and returns the same
 * bitmap object it received.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.graphics.Bitmap;

import com.torvevan.modfuts.effectlib.ThumbnailCache;

public class EffectSmoothSkinAuto extends OneKeyFilter {
    @Override
    public Bitmap apply(Context context, Bitmap inputBitmap) {
        ThumbnailCache.getInstance().getThumbnail(context, inputBitmap);
        return inputBitmap;
    }
}
