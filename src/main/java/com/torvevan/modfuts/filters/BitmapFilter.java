/*
 * Copies the pixel array into an ARGB_8888 bitmap, passes that bitmap with the context to the
 * ThumbnailCache singleton, and copies the bitmap's pixels back over the same array.
 */
package com.torvevan.modfuts.filters;

import android.content.Context;
import android.graphics.Bitmap;

import com.torvevan.modfuts.crop.ImageFilter;
import com.torvevan.modfuts.effectlib.ThumbnailCache;
import com.torvevan.modfuts.effectlib.ToggleHolder;

/* Filter that hands the image as a bitmap to ThumbnailCache and reads the pixels back */
public class BitmapFilter extends ImageFilter
{
    public BitmapFilter(ToggleHolder enabled)
    {
        super(enabled);
    }

    @Override
    public void applyEffect(int[] pixels, int width, int height, Context context)
    {
        Bitmap original = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width, so the array must hold at least width*height pixels in
        // row-major order.
        original.setPixels(pixels, 0, width, 0, 0, width, height);

        // The return value is not used, so the array changes only if this call alters the bitmap
        // itself.
        ThumbnailCache.getInstance().getThumbnail(context, original);

        original.getPixels(pixels, 0, width, 0, 0, width, height);
    }
}
