/*
 * Abstract base for one-step filters: subclasses produce an output bitmap in apply and carry a
 * strength, a label and an id.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class OneKeyFilter extends CropTool {
	/**
	 * Defaults to 100 unless a subclass changes it.
	 */
	protected int strength = 100;
	protected String label = "";
	protected int filterId;
	
	public boolean isCacheable(){
		return false;
	}
	
	public abstract Bitmap apply(Context context, Bitmap bitmap);
	
	public int getStrength(){
		return strength;
	}
	
	public String getLabel(){
		return label;
	}
}
