/*
 * Applies a tone curve read from a file named by the effect, and blends the curved picture over
 * the original by the effect's alpha. ToneCurve's three channel tables are run over a copy of the
 * pixels. The copy's alpha byte is then replaced, and coverEffect mixes the copy into the pixels
 * in place.
 */
package com.torvevan.modfuts.filters;

import android.content.Context;

import cn.garrilix.lib.filters.CMTProcessor;

import com.torvevan.modfuts.crop.ToneCurve;
import com.torvevan.modfuts.effectlib.NamedAlphaEffect;
import com.torvevan.modfuts.effectlib.ToggleHolder;

/* Filter for applying a tone-curve file, mixed in by the effect's alpha */
public class ToneCurveFilter extends FileFilter
{
    private NamedAlphaEffect effect = null;

    public ToneCurveFilter(String path, boolean inverted, ToggleHolder enabled)
    {
        super(path, inverted, enabled);

        // With any other kind of holder, effect stays null and applyEffect does nothing.
        if (holder instanceof NamedAlphaEffect)
            this.effect = (NamedAlphaEffect)holder;
    }

    @Override
    public void applyEffect(int[] pixels, int width, int height, Context context)
    {
        if (effect != null)
        {
            ToneCurve toneCurve = new ToneCurve(context, !inverted, path + effect.getName());
            // The clone leaves the original pixels untouched, so they can serve as the base that
            // the curved copy is covered onto.
            int[] curved = pixels.clone();
            CMTProcessor.curveEffect(curved, toneCurve.getRedTable(), toneCurve.getGreenTable(), toneCurve.getBlueTable(), width, height);

            // The curved copy is laid over the pixels with the effect's alpha.
            for (int i = 0; i < width * height; i++)
                curved[i] = (curved[i] & 0xFFFFFF) | (effect.getAlpha() << 24);
            // For example, with alpha 128 a curved pixel 0xFF336699 goes in as 0x80336699: the
            // colour bits are kept and only the top byte changes.
            CMTProcessor.coverEffect(pixels, curved, width, height);
        }
    }
}
