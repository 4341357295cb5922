/*
 * Runs SmoothSkinProcessor.HDRsimple with the fixed arguments 5 and 8 on a copy of the bitmap's
 * pixels, then writes them back into the source bitmap and returns it.
 */
package com.torvevan.modfuts.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.SmoothSkinProcessor;

import com.torvevan.modfuts.crop.OneKeyFilter;

public class HDR extends OneKeyFilter {
	@Override
	public Bitmap apply(Context context, Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width*height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		
		SmoothSkinProcessor.HDRsimple(pixels, width, height, 5, 8);
		
		source.setPixels(pixels, 0, width, 0, 0, width, height);
		return source;
	}
}
