/*
 * Applies a coloured lip gloss in place. It loads a highlight mask through
 * BitmapFilters.loadPixels on each call and passes it, with the MakeupEffect's colour, opacity and
 * strength, to makeup.makeupLipGlosscolo.
 */
package com.torvevan.modfuts.filters;

import android.content.Context;

import cn.garrilix.lib.makeup;

import com.torvevan.modfuts.crop.BitmapFilters;
import com.torvevan.modfuts.effectlib.MakeupEffect;
import com.torvevan.modfuts.effectlib.ToggleHolder;

public class LipGlossFilter extends FileFilter
{
    /* Filter for lipgloss */

    private MakeupEffect effect;

    public LipGlossFilter(String path, boolean inverted, ToggleHolder enabled)
    {
        super(path, inverted, enabled);

        if (holder instanceof MakeupEffect)
            this.effect = (MakeupEffect)holder;
    }

    @Override
    public void applyEffect(int[] pixels, int width, int height, Context context)
    {
        if (effect !=null)
        {
            // loadPixels fills these two entries, and they are passed on right after the mask.
            int[] maskSize = new int[2];
            int[] pixelsMask = BitmapFilters.loadPixels(context, "makeup/lipstick_highlight", true, maskSize);

            // If the mask cannot be loaded, nothing is drawn.
            if (pixelsMask != null) {

                int blue = android.graphics.Color.blue(effect.getColor());
                int green = android.graphics.Color.green(effect.getColor());
                int red= android.graphics.Color.red(effect.getColor());

                // The channels are passed in blue, green, red order and cast to byte, so values
                // above 127 arrive as negative bytes with the same bits (200 becomes -56). The
                // opacity is the effect's own opacity multiplied by that of its makeup type.
                makeup.makeupLipGlosscolo(pixels, pixels, width, height, pixelsMask, maskSize[0], maskSize[1], (byte)blue, (byte)green, (byte)red , effect.getOpacity() * effect.getMakeupType().getOpacity() , effect.getStrength());
            }
        }
    }
}
