/*
 * First hands the bitmap to EffectSmoothSkinAuto, then reads the pixels, maps them through the
 * "curves/dan_ya.dat" tables and writes them back into the same bitmap. isCacheable is overridden
 * to report true.
 */
package com.torvevan.modfuts.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;

import com.torvevan.modfuts.crop.OneKeyFilter;
import com.torvevan.modfuts.crop.ToneCurve;

public class DanYa extends OneKeyFilter {

	@Override
	public Bitmap apply(Context context, Bitmap source) {
		EffectSmoothSkinAuto skin = new EffectSmoothSkinAuto();
		skin.apply(context, source);
		
		// The pixel copy is taken only after the skin step has returned, so any change that step
		// made to the bitmap is included.
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);

		ToneCurve toneCurve = new ToneCurve(context, "curves/dan_ya.dat");
		CMTProcessor.curveEffect(pixels, toneCurve.getRedTable(),
				toneCurve.getGreenTable(), toneCurve.getBlueTable(), width,
				height);

		source.setPixels(pixels, 0, width, 0, 0, width, height);

		return source;
	}
	
	@Override
	public boolean isCacheable() {
		return true;
	}

}
