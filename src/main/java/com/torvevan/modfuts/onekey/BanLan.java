/*
 * Applies the banlan curve and overlay to a bitmap in place. It copies the pixels into an int
 * array, maps them through the red, green and blue tables of "curves/banlan.dat", blends in the
 * "layers/banlan" overlay at alpha 60, and writes the array back into the source, which it
 * returns.
 */
package com.torvevan.modfuts.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;

import com.torvevan.modfuts.crop.BitmapLoader;
import com.torvevan.modfuts.crop.OneKeyFilter;
import com.torvevan.modfuts.crop.ToneCurve;

public class BanLan extends OneKeyFilter {
	@Override
	public Bitmap apply(Context context, Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width*height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		
		ToneCurve toneCurve = new ToneCurve(context, "curves/banlan.dat");
		CMTProcessor.curveEffect(pixels, toneCurve.getRedTable(), toneCurve.getGreenTable(), toneCurve.getBlueTable(), width, height);
		// The overlay is decoded in CROP mode at the source's own width and height, so its array
		// lines up with pixels index for index.
		int[] overlay = BitmapLoader.getPixels(context, "layers/banlan", width, height, BitmapLoader.DecodeMode.CROP);
		CMTProcessor.overlayAlphaEffect(pixels, overlay, width, height, 60);
		
		source.setPixels(pixels, 0, width, 0, 0, width, height);
		return source;
	}

}
