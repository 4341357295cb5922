package com.torvevan.modfuts.filters;

import android.content.Context;

import cn.garrilix.lib.makeup;

import com.torvevan.modfuts.crop.BitmapFilters;
import com.torvevan.modfuts.effectlib.MakeupEffect;
import com.torvevan.modfuts.effectlib.ToggleHolder;

/* Filter for drawing the eye line or lashes template onto the face */
public class EyePartsFilter extends FileFilter
{
    private MakeupEffect effect = null;

    public EyePartsFilter(String path, boolean inverted, ToggleHolder enabled)
    {
        super(path, inverted, enabled);

        if (holder instanceof MakeupEffect)
            this.effect = (MakeupEffect)holder;
    }

    @Override
    public void applyEffect(int[] pixels, int width, int height, Context context)
    {
        if (effect != null)
        {
            int[] size = new int[2];
            int[] template = BitmapFilters.loadPixels(context, path + effect.getImagePath(), inverted, size);

            // A template that fails to load leaves the image unchanged.
            if (template != null)
                makeup.makeupEyeParts(pixels, pixels, width, height, template, size[0], size[1], effect.getOpacity() * effect.getMakeupType().getOpacity());
        }
    }
}
