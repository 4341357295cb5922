package com.torvevan.modfuts.filters;

import android.content.Context;
import android.graphics.Color;

import cn.garrilix.lib.makeup;

import com.torvevan.modfuts.crop.ImageFilter;
import com.torvevan.modfuts.effectlib.MakeupEffect;
import com.torvevan.modfuts.effectlib.ToggleHolder;

/* Filter for dyeing the hair in the effect's colour */
public class HairDyeFilter extends ImageFilter
{
    private MakeupEffect effect = null;

    public HairDyeFilter(ToggleHolder enabled)
    {
        super(enabled);

        if (holder instanceof MakeupEffect)
            this.effect = (MakeupEffect)holder;
    }

    @Override
    public void applyEffect(int[] pixels, int width, int height, Context context)
    {
        if (effect != null)
        {
            // Channels go in blue, green, red order, as for the lip colour.
            int color = effect.getColor();
            makeup.hairDye(pixels, pixels, width, height, (byte)Color.blue(color), (byte)Color.green(color), (byte)Color.red(color), effect.getOpacity() * effect.getMakeupType().getOpacity());
        }
    }
}
