package com.torvevan.modfuts.filters;

import android.content.Context;

import cn.garrilix.lib.makeup;

import com.torvevan.modfuts.crop.MakeupProcessor;
import com.torvevan.modfuts.effectlib.ToggleHolder;
import com.torvevan.modfuts.effectlib.ValueEffect;

/* Filter for the face-paint styles: operation codes 30 to 51 pick styles 0 to 21 */
public class DevilMakeupFilter extends FileFilter
{
    private ValueEffect effect = null;

    public DevilMakeupFilter(String path, boolean inverted, ToggleHolder enabled)
    {
        super(path, inverted, enabled);

        if (holder instanceof ValueEffect)
            this.effect = (ValueEffect)holder;
    }

    @Override
    public void applyEffect(int[] pixels, int width, int height, Context context)
    {
        if (effect != null)
        {
            // Without a face the features are null and the image is left unchanged.
            int[] features = MakeupProcessor.detectFaceFeatures(pixels, width, height);
            if (features != null)
                makeup.devilMakeup(pixels, pixels, width, height, features, effect.getValue() - 30, 100, 0);
        }
    }
}
