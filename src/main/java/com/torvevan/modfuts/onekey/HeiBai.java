/*
 * Applies applyIntensityToPixels with -100 to the bitmap's pixels, then the "curves/hei_bai.dat"
 * tables, and writes the result back into the returned source bitmap.
 */
package com.torvevan.modfuts.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;

import com.torvevan.modfuts.crop.ImageFilters;
import com.torvevan.modfuts.crop.OneKeyFilter;
import com.torvevan.modfuts.crop.ToneCurve;

public class HeiBai extends OneKeyFilter {
	@Override
	public Bitmap apply(Context context, Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width*height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);

		// The returned array replaces pixels, so the curve and the final setPixels both work on
		// whatever applyIntensityToPixels gives back.
		pixels = ImageFilters.applyIntensityToPixels(pixels, width, height, -100);
		ToneCurve toneCurve = new ToneCurve(context, "curves/hei_bai.dat");
		CMTProcessor.curveEffect(pixels, toneCurve.getRedTable(), toneCurve.getGreenTable(), toneCurve.getBlueTable(), width, height);
		
		source.setPixels(pixels, 0, width, 0, 0, width, height);
		return source;
	}
	
}
