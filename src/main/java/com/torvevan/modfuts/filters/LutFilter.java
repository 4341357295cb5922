/*
 * Applies a 3D lookup table to the image in place. The table file is named by the NamedAlphaEffect
 * the inherited holder refers to, and its path is that name appended to the path from FileFilter.
 */
package com.torvevan.modfuts.filters;

import android.content.Context;

import cn.garrilix.lib.filters.CMTProcessor;

import com.torvevan.modfuts.effectlib.NamedAlphaEffect;
import com.torvevan.modfuts.effectlib.ToggleHolder;

/* Filter for applying a 3D LUT to an image */
public class LutFilter extends FileFilter
{
    private NamedAlphaEffect effect = null;

    public LutFilter(String path, boolean inverted, ToggleHolder enabled)
    {
        super(path, inverted, enabled);

        if (holder instanceof NamedAlphaEffect)
            this.effect = (NamedAlphaEffect)holder;
    }

    @Override
    public void applyEffect(int[] pixels, int width, int height, Context context)
    {
        if (effect != null)
        {
            String lutName = effect.getName();
            // pixels is both input and output; path must end with a separator because the name is
            // joined without one. If the holder is not a NamedAlphaEffect, the filter does
            // nothing.
            CMTProcessor.a3dlutEffectModelFileFromSDCard(pixels, width, height, path + lutName, pixels);
        }
    }
}
