/*
 * Puts the detected face into a background template through a mask of the background's size,
 * producing a new pixel array with the background's dimensions. The four-argument applyEffect
 * ignores that returned array. Callers that need the composed image use the five-argument form and
 * take both the returned array and the size it writes. Subclasses can change the composition by
 * overriding compose.
 */
package com.torvevan.modfuts.filters;

import android.content.Context;

import cn.garrilix.lib.makeup;

import com.torvevan.modfuts.crop.BitmapFilters;
import com.torvevan.modfuts.crop.MakeupProcessor;
import com.torvevan.modfuts.effectlib.DataEffect;
import com.torvevan.modfuts.effectlib.ToggleHolder;

/* Filter that puts the face into a background template; the result takes the template's size */
public class FaceBackgroundFilter extends FileFilter
{
    /**
     * Protected so subclasses that override compose can read it.
     */
    protected DataEffect effect = null;

    public FaceBackgroundFilter(String path, boolean inverted, ToggleHolder enabled)
    {
        super(path, inverted, enabled);

        if (holder instanceof DataEffect)
            this.effect = (DataEffect)holder;
    }

    @Override
    public void applyEffect(int[] pixels, int width, int height, Context context)
    {
        // The size array starts with the input's own dimensions; the returned array is dropped
        // here.
        applyEffect(pixels, width, height, context, new int[]{width, height});
    }

    /**
     * Returns the pixels to use from now on and writes their width and height into size; when
     * nothing can be done, the given pixels and size are kept.
     */
    public int[] applyEffect(int[] pixels, int width, int height, Context context, int[] size)
    {
        if (effect == null)
            return pixels;
        int[] backgroundSize = new int[2];
        int[] maskSize = new int[2];
        int[] background = BitmapFilters.loadPixels(context, path + effect.getPrimary(), inverted, backgroundSize);
        int[] mask = BitmapFilters.loadPixels(context, path + effect.getSecondary(), inverted, maskSize);
        // Face detection runs on the input pixels; a null result means no face was found.
        int[] features = MakeupProcessor.detectFaceFeatures(pixels, width, height);
        // For example, an 600×800 background with a 600×800 mask passes this check, but a 600×799
        // mask returns the input untouched.
        if (background == null || mask == null || features == null || maskSize[0] != backgroundSize[0] || maskSize[1] != backgroundSize[1])
            return pixels;
        // Sized for the background, not the input: a 600×800 background gives 480000 ints.
        int[] result = new int[backgroundSize[0] * backgroundSize[1]];
        // A false from compose also returns the input, leaving size as the caller gave it.
        if (!compose(pixels, width, height, features, mask, background, backgroundSize[0], backgroundSize[1], result))
            return pixels;
        // size is written only on success, so it always matches the array that is returned.
        size[0] = backgroundSize[0];
        size[1] = backgroundSize[1];
        return result;
    }

    /**
     * Subclasses can use another native composition with the same inputs; it must fill result and
     * return whether it succeeded.
     */
    protected boolean compose(int[] pixels, int width, int height, int[] features, int[] mask, int[] background, int backgroundWidth, int backgroundHeight, int[] result)
    {
        return makeup.changeFaceBackgroundDeformation(pixels, width, height, features, mask, background, backgroundWidth, backgroundHeight, result);
    }
}
