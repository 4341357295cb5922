/*
 * Runs CMTProcessor.emissionEffect over a copy of the bitmap's pixels and writes them back into
 * the same bitmap, which it returns; no curve or overlay asset is loaded.
 */
package com.torvevan.modfuts.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;

import com.torvevan.modfuts.crop.OneKeyFilter;

public class ChuanYue extends OneKeyFilter {
	@Override
	public Bitmap apply(Context context, Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width*height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		
		CMTProcessor.emissionEffect(pixels, width, height);
		
		source.setPixels(pixels, 0, width, 0, 0, width, height);
		return source;
	}
}
