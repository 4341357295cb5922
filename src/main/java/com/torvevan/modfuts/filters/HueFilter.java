/*
 * Rotates the image's hue in place by the ranged effect's value, in degrees.
 */
package com.torvevan.modfuts.filters;

import android.content.Context;

import cn.garrilix.lib.makeup;

import com.torvevan.modfuts.crop.ImageFilter;
import com.torvevan.modfuts.effectlib.RangedEffect;
import com.torvevan.modfuts.effectlib.ToggleHolder;

/* Filter for changing an image's hue, in degrees (-180..180) */
public class HueFilter extends ImageFilter
{
    private RangedEffect effect = null;

    public HueFilter(ToggleHolder enabled)
    {
        super(enabled);

        // A holder of another type leaves effect null, and the filter then leaves the image as it
        // is.
        if (holder instanceof RangedEffect)
            this.effect = (RangedEffect)holder;
    }

    @Override
    public void applyEffect(int[] pixels, int width, int height, Context context)
    {
        // Source and destination are one array, so the hue change replaces the input pixels.
        if (effect != null)
            makeup.adjustHue(pixels, pixels, width, height, effect.getValue());
    }
}
