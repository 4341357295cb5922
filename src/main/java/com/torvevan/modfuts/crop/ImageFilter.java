/*
 * Abstract base that keeps the ToggleHolder layer it is given, for subclasses to use.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;

import com.torvevan.modfuts.effectlib.ToggleHolder;

public abstract class ImageFilter {
	protected ToggleHolder holder;
	
	public ImageFilter(ToggleHolder holder) {
		this.holder = holder;
	}

	public abstract void applyEffect(int[] pixels, int width, int height, Context context);
}
