/*
 * Loads an eye shadow image and its mask from the filter directory and blends the image onto the
 * face in place. The blend is weighted by the effect's opacity times its makeup type's opacity.
 */
package com.torvevan.modfuts.filters;

import android.content.Context;

import cn.garrilix.lib.makeup;

import com.torvevan.modfuts.crop.BitmapFilters;
import com.torvevan.modfuts.effectlib.MakeupEffect;
import com.torvevan.modfuts.effectlib.ToggleHolder;

/* Filter for drawing the eye shadow template onto the face through a mask of the same size */
public class EyeShadowFilter extends FileFilter
{
    private MakeupEffect effect = null;

    public EyeShadowFilter(String path, boolean inverted, ToggleHolder enabled)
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
            int[] size = new int[2];
            // A separate size array lets the mask's dimensions be checked against the image's.
            int[] maskSize = new int[2];
            int[] image = BitmapFilters.loadPixels(context, path + effect.getImagePath(), inverted, size);
            int[] mask = BitmapFilters.loadPixels(context, path + effect.getMaskPath(), inverted, maskSize);

            // Skips the blend when either load fails or the sizes differ, since the native call
            // takes one width and height for both arrays.
            if (image != null && mask != null && maskSize[0] == size[0] && maskSize[1] == size[1])
                makeup.makeupEyeShadow(pixels, pixels, width, height, image, mask, size[0], size[1], effect.getOpacity() * effect.getMakeupType().getOpacity());
        }
    }
}
