/*
 * Runs EffectSmoothSkinAuto on the bitmap, then maps the pixels through the "curves/fen_nen.dat"
 * tables and writes them back into the same bitmap, which it returns. isCacheable is overridden to
 * report true.
 */
package com.torvevan.modfuts.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;

import com.torvevan.modfuts.crop.OneKeyFilter;
import com.torvevan.modfuts.crop.ToneCurve;

public class FenNen extends OneKeyFilter {
	@Override
	public Bitmap apply(Context context, Bitmap source) {
		EffectSmoothSkinAuto skin = new EffectSmoothSkinAuto();
		skin.apply(context, source);
		
		// Pixels are read only after the skin step, so the curve works on whatever that step left
		// in the bitmap.
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width*height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		ToneCurve toneCurve = new ToneCurve(context, "curves/fen_nen.dat");
		CMTProcessor.curveEffect(pixels, toneCurve.getRedTable(), toneCurve.getGreenTable(), toneCurve.getBlueTable(), width, height);

		source.setPixels(pixels, 0, width, 0, 0, width, height);
		return source;
	}
	
	@Override
	public boolean isCacheable() {
		return true;
	}
}
