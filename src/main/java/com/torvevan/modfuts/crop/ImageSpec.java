/*
 * Plain holder for an image's title texts, scale type and numeric type.
 */
package com.torvevan.modfuts.crop;

import android.widget.ImageView;

public class ImageSpec {

	public String title;
	public String subtitle;
    public ImageView.ScaleType scaleType;
    
    public int type;	

}
