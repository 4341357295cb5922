/*
 * Passes the source bitmap to ThumbnailCache.getThumbnail, ignores the return value, and hands
 * back the source itself.
 */
package com.torvevan.modfuts.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import com.torvevan.modfuts.crop.OneKeyFilter;
import com.torvevan.modfuts.effectlib.ThumbnailCache;

public class EffectSmoothSkinAuto extends OneKeyFilter {

	@Override
	public Bitmap apply(Context context, Bitmap source) {
		ThumbnailCache.getInstance().getThumbnail(context, source);
		
		return source;
	}
}
