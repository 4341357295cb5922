package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;

/**
 * Receives a bitmap loaded in the background; the bitmap may be null when loading failed.
 */
public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
