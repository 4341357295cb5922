/*
 * Abstract base that keeps the ToggleHolder layer it is given, for subclasses to use.
 */
package com.torvevan.modfuts.crop;

import com.torvevan.modfuts.effectlib.ToggleHolder;

public abstract class ImageFilter {
	protected ToggleHolder layer;
	
	public ImageFilter(ToggleHolder layer) {
		this.layer = layer;
	}
}
