/*
 * Applies the chenguang curve and overlay to a bitmap in place. It maps the pixels through the
 * "curves/chenguang.dat" tables, blends the "layers/chenguang" overlay at alpha 100, and writes
 * the result back into the returned source bitmap.
 */
package com.torvevan.modfuts.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;

import com.torvevan.modfuts.crop.BitmapLoader;
import com.torvevan.modfuts.crop.OneKeyFilter;
import com.torvevan.modfuts.crop.ToneCurve;

public class ChenGuang extends OneKeyFilter {
	@Override
	public Bitmap apply(Context context, Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width*height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		
		ToneCurve toneCurve = new ToneCurve(context, "curves/chenguang.dat");
		CMTProcessor.curveEffect(pixels, toneCurve.getRedTable(), toneCurve.getGreenTable(), toneCurve.getBlueTable(), width, height);
		// Decoded in NORMAL mode at the source's size, so the overlay array matches pixels element
		// for element.
		int[] overlay = BitmapLoader.getPixels(context, "layers/chenguang", width, height, BitmapLoader.DecodeMode.NORMAL);
		CMTProcessor.overlayAlphaEffect(pixels, overlay, width, height, 100);
		
		source.setPixels(pixels, 0, width, 0, 0, width, height);
		return source;
	}

}
