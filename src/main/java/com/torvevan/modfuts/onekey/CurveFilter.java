/*
 * Base class for filters that apply only one tone curve. apply calls loadPixels, applyCurve and
 * storePixels in that order, and the three share pixels, width and height through fields. A
 * subclass supplies curvePath, as FanHuang does in its constructor.
 */
package com.torvevan.modfuts.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;

import com.torvevan.modfuts.crop.OneKeyFilter;
import com.torvevan.modfuts.crop.ToneCurve;

public class CurveFilter extends OneKeyFilter {
	protected int[] pixels;
	protected int width;
	protected int height;
	
	protected String curvePath = null;

	@Override
	public Bitmap apply(Context context, Bitmap source) {
		loadPixels(source);
		applyCurve(context);
		storePixels(source);
		return source;
	}
	
	/**
	 * pixels must already be loaded, because this reads the shared fields rather than the bitmap.
	 */
	protected void applyCurve(Context context) {
		ToneCurve toneCurve = new ToneCurve(context, curvePath);
		CMTProcessor.curveEffect(pixels, toneCurve.getRedTable(), toneCurve.getGreenTable(), toneCurve.getBlueTable(), width, height);
	}
	
	protected void loadPixels(Bitmap source) {
		width = source.getWidth();
		height = source.getHeight();
		pixels = new int[width*height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
	}
	
	protected void storePixels(Bitmap dest) {
		dest.setPixels(pixels, 0, width, 0, 0, width, height);
		// The buffer is released after every run. Because the state lives in fields, one instance
		// must not run apply on two bitmaps at the same time.
		pixels = null;
	}
}
