/*
 * Adjusts saturation in place through makeup.adjustSaturation, with the amount taken from the
 * RangedEffect that the inherited holder refers to.
 */
package com.torvevan.modfuts.filters;

import android.content.Context;

import cn.garrilix.lib.makeup;

import com.torvevan.modfuts.crop.ImageFilter;
import com.torvevan.modfuts.effectlib.RangedEffect;
import com.torvevan.modfuts.effectlib.ToggleHolder;

/* Filter for changing an image's saturation */
public class SaturationFilter extends ImageFilter
{
    private RangedEffect effect = null;

    public SaturationFilter(ToggleHolder enabled)
    {
        super(enabled);

        if (holder instanceof RangedEffect)
            this.effect = (RangedEffect)holder;
    }

    @Override
    public void applyEffect(int[] pixels, int width, int height, Context context)
    {
        // The value is read on every call, so later changes to the effect are used on the next
        // call; if the holder is not a RangedEffect, effect stays null and the image is left
        // unchanged.
        if (effect != null)
            makeup.adjustSaturation(pixels, pixels, width, height, effect.getValue());
    }
}
