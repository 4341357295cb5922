/*
 * Applies a curve, an overlay and a second curve to the bitmap in place. The pixels go through the
 * "curves/dushi1.dat" tables, are blended with "layers/dushi" at alpha 100, and then go through
 * "curves/dushi2.dat".
 */
package com.torvevan.modfuts.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;

import com.torvevan.modfuts.crop.BitmapLoader;
import com.torvevan.modfuts.crop.OneKeyFilter;
import com.torvevan.modfuts.crop.ToneCurve;

public class DuShi extends OneKeyFilter {
	@Override
	public Bitmap apply(Context context, Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width*height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		
		ToneCurve toneCurve = new ToneCurve(context, "curves/dushi1.dat");
		CMTProcessor.curveEffect(pixels, toneCurve.getRedTable(), toneCurve.getGreenTable(), toneCurve.getBlueTable(), width, height);
		// The overlay sits between the two curves, so the second curve also reshapes the blended
		// colors; reordering these steps changes the output.
		int[] overlay = BitmapLoader.getPixels(context, "layers/dushi", width, height, BitmapLoader.DecodeMode.NORMAL);
		CMTProcessor.overlayAlphaEffect(pixels, overlay, width, height, 100);
		toneCurve = new ToneCurve(context, "curves/dushi2.dat");
		CMTProcessor.curveEffect(pixels, toneCurve.getRedTable(), toneCurve.getGreenTable(), toneCurve.getBlueTable(), width, height);
		
		source.setPixels(pixels, 0, width, 0, 0, width, height);
		return source;
	}

}
