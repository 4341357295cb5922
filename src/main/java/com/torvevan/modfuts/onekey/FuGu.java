/*
 * Runs EffectSmoothSkinAuto on the bitmap, then maps the pixels through the "curves/fu_gu.dat"
 * tables and writes them back into the same bitmap, which it returns. isCacheable is overridden to
 * report true.
 */
package com.torvevan.modfuts.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;

import com.torvevan.modfuts.crop.OneKeyFilter;
import com.torvevan.modfuts.crop.ToneCurve;

public class FuGu extends OneKeyFilter {

	@Override
	public Bitmap apply(Context context, Bitmap source) {
		EffectSmoothSkinAuto skin = new EffectSmoothSkinAuto();
		skin.apply(context, source);
		
		// Width, height and pixels are read after the skin step has returned, so they reflect the
		// bitmap as that step leaves it.
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width*height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		ToneCurve toneCurve = new ToneCurve(context, "curves/fu_gu.dat");
		CMTProcessor.curveEffect(pixels, toneCurve.getRedTable(), toneCurve.getGreenTable(), toneCurve.getBlueTable(), width, height);
		
		source.setPixels(pixels, 0, width, 0, 0, width, height);
		return source;
	}

	@Override
	public boolean isCacheable() {
		return true;
	}
}
