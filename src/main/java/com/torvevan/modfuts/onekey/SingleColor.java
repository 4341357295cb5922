/*
 * Base of the one-colour filters: copies the bitmap's pixels out, lets applyColor tint them, and
 * writes them back into the returned source bitmap.
 */
package com.torvevan.modfuts.onekey;

import android.content.Context;
import android.graphics.Bitmap;

import com.torvevan.modfuts.crop.OneKeyFilter;

public abstract class SingleColor extends OneKeyFilter {
	public abstract void applyColor(int[] pixels, int width, int height, float[] colors);

	@Override
	public Bitmap apply(Context context, Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width*height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);

		// No colour list of its own: the subclass's fixed tint arguments apply.
		applyColor(pixels, width, height, new float[0]);

		source.setPixels(pixels, 0, width, 0, 0, width, height);
		return source;
	}
}
