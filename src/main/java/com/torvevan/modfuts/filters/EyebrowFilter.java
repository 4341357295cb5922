/*
 * Draws an eyebrow image onto the face in place through a mask, both loaded from the filter
 * directory. The weight is the effect's opacity times its makeup type's opacity.
 */
package com.torvevan.modfuts.filters;

import android.content.Context;

import cn.garrilix.lib.makeup;

import com.torvevan.modfuts.crop.BitmapFilters;
import com.torvevan.modfuts.effectlib.MakeupEffect;
import com.torvevan.modfuts.effectlib.ToggleHolder;

/* Filter for drawing the eyebrows template onto the face through its mask */
public class EyebrowFilter extends FileFilter
{
    private MakeupEffect effect = null;

    public EyebrowFilter(String path, boolean inverted, ToggleHolder enabled)
    {
        super(path, inverted, enabled);

        // Any other holder type leaves effect null, so nothing is drawn.
        if (holder instanceof MakeupEffect)
            this.effect = (MakeupEffect)holder;
    }

    @Override
    public void applyEffect(int[] pixels, int width, int height, Context context)
    {
        if (effect != null)
        {
            // Each array gets its own size because the native call takes both sizes separately.
            int[] imageSize = new int[2];
            int[] maskSize = new int[2];
            int[] image = BitmapFilters.loadPixels(context, path + effect.getImagePath(), inverted, imageSize);
            int[] mask = BitmapFilters.loadPixels(context, path + effect.getMaskPath(), inverted, maskSize);

            // Unlike eye shadow, the mask may differ in size from the image; only a failed load
            // skips the blend.
            if (image != null && mask != null)
                makeup.makeupEyebrow(pixels, pixels, width, height, image, imageSize[0], imageSize[1], mask, maskSize[0], maskSize[1], effect.getOpacity() * effect.getMakeupType().getOpacity());
        }
    }
}
