/*
 * Maps the bitmap's pixels through the "curves/diana_path.dat" tables, then combines them with the
 * "layers/diana_path" overlay using multiplyEffect rather than an alpha blend, and writes the
 * result back into the returned source.
 */
package com.torvevan.modfuts.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;

import com.torvevan.modfuts.crop.BitmapLoader;
import com.torvevan.modfuts.crop.OneKeyFilter;
import com.torvevan.modfuts.crop.ToneCurve;

public class DianaPath extends OneKeyFilter {
	@Override
	public Bitmap apply(Context context, Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width*height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		ToneCurve toneCurve = new ToneCurve(context, "curves/diana_path.dat");
		CMTProcessor.curveEffect(pixels, toneCurve.getRedTable(), toneCurve.getGreenTable(), toneCurve.getBlueTable(), width, height);

		// Decoded at the source's size in ROTATABLE mode, with the extra arguments false and 255,
		// so the overlay array lines up with pixels.
		int[] overlay = BitmapLoader.getPixels(context, "layers/diana_path", false, width, height, BitmapLoader.DecodeMode.ROTATABLE, 255);
		CMTProcessor.multiplyEffect(pixels, overlay, width, height);
		
		source.setPixels(pixels, 0, width, 0, 0, width, height);
		return source;
	}
}
