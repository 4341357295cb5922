/*
 * Shifts the image's brightness in place by the ranged effect's current value.
 */
package com.torvevan.modfuts.filters;

import android.content.Context;

import cn.garrilix.lib.makeup;

import com.torvevan.modfuts.crop.ImageFilter;
import com.torvevan.modfuts.effectlib.RangedEffect;
import com.torvevan.modfuts.effectlib.ToggleHolder;

/* Filter for changing an image's brightness (-150..150) */
public class BrightnessFilter extends ImageFilter
{
    private RangedEffect effect = null;

    public BrightnessFilter(ToggleHolder enabled)
    {
        super(enabled);

        // A holder that is not a RangedEffect leaves effect null, and the filter then changes
        // nothing.
        if (holder instanceof RangedEffect)
            this.effect = (RangedEffect)holder;
    }

    @Override
    public void applyEffect(int[] pixels, int width, int height, Context context)
    {
        // The same array serves as source and destination, so the pixels are rewritten in place.
        if (effect != null)
            makeup.adjustBrightness(pixels, pixels, width, height, effect.getValue());
    }
}
