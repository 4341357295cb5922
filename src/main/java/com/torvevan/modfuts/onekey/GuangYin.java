/*
 * Runs four steps on one pixel array before writing it back into the returned source. It applies
 * the "curves/guangyin1.dat" tables, blends in "layers/guangyin" at alpha 30, applies
 * applyIntensityToPixels with -55, and then applies the "curves/guangyin2.dat" tables.
 */
package com.torvevan.modfuts.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;

import com.torvevan.modfuts.crop.BitmapLoader;
import com.torvevan.modfuts.crop.ImageFilters;
import com.torvevan.modfuts.crop.OneKeyFilter;
import com.torvevan.modfuts.crop.ToneCurve;

public class GuangYin extends OneKeyFilter {
	@Override
	public Bitmap apply(Context context, Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width*height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		
		ToneCurve toneCurve = new ToneCurve(context, "curves/guangyin1.dat");
		CMTProcessor.curveEffect(pixels, toneCurve.getRedTable(), toneCurve.getGreenTable(), toneCurve.getBlueTable(), width, height);
		int[] overlay = BitmapLoader.getPixels(context, "layers/guangyin", width, height, BitmapLoader.DecodeMode.NORMAL);
		CMTProcessor.overlayAlphaEffect(pixels, overlay, width, height, 30);
		// The return value is ignored here, so this step relies on applyIntensityToPixels changing
		// the passed array itself.
		ImageFilters.applyIntensityToPixels(pixels, width, height, -55);
		// The final curve runs after the blend and the intensity change, so it shapes their
		// combined result.
		toneCurve = new ToneCurve(context, "curves/guangyin2.dat");
		CMTProcessor.curveEffect(pixels, toneCurve.getRedTable(), toneCurve.getGreenTable(), toneCurve.getBlueTable(), width, height);
		
		source.setPixels(pixels, 0, width, 0, 0, width, height);
		return source;
	}
}
