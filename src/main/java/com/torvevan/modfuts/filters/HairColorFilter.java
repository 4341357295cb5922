/*
 * Recolours hair toward the face colour with a single makeup call, passing the same array as input
 * and output so the image changes in place.
 */
package com.torvevan.modfuts.filters;

import android.content.Context;

import cn.garrilix.lib.makeup;

import com.torvevan.modfuts.crop.ImageFilter;
import com.torvevan.modfuts.effectlib.ToggleHolder;

/* Filter for changing Hair color to Face color */
public class HairColorFilter extends ImageFilter
{
    public HairColorFilter(ToggleHolder enabled)
    {
        super(enabled);
    }

    public void applyEffect(int[] pixels, int width, int height, Context context)
    {
        makeup.changeHairColorToFaceColor(pixels, pixels, width, height);
    }
}
