/*
 * Adjusts lightness in place through makeup.adjustLightness, using the value of the RangedEffect
 * that the inherited holder refers to.
 */
package com.torvevan.modfuts.filters;

import android.content.Context;

import cn.garrilix.lib.makeup;

import com.torvevan.modfuts.crop.ImageFilter;
import com.torvevan.modfuts.effectlib.RangedEffect;
import com.torvevan.modfuts.effectlib.ToggleHolder;

/* Filter for changing an image's lightness */
public class LightnessFilter extends ImageFilter
{
    private RangedEffect effect = null;

    public LightnessFilter(ToggleHolder enabled)
    {
        super(enabled);

        if (holder instanceof RangedEffect)
            this.effect = (RangedEffect)holder;
    }

    @Override
    public void applyEffect(int[] pixels, int width, int height, Context context)
    {
        // The value is read on each call, so changes made to the effect between calls are used; if
        // the holder is not a RangedEffect, the filter does nothing.
        if (effect != null)
            makeup.adjustLightness(pixels, pixels, width, height, effect.getValue());
    }
}
