/*
 * Replaces the face background as the parent filter does, but through a soft-boundary call that
 * needs blend data generated from the mask and stored under the template path.
 */
package com.torvevan.modfuts.filters;

import java.io.File;

import cn.garrilix.lib.makeup;

import com.torvevan.modfuts.effectlib.ToggleHolder;

/* As FaceBackgroundFilter, with a soft seam: the blend data is made once next to the template files */
public class SoftFaceBackgroundFilter extends FaceBackgroundFilter
{
    public SoftFaceBackgroundFilter(String path, boolean inverted, ToggleHolder enabled)
    {
        super(path, inverted, enabled);
    }

    @Override
    protected boolean compose(int[] pixels, int width, int height, int[] features, int[] mask, int[] background, int backgroundWidth, int backgroundHeight, int[] result)
    {
        String dataPath = path + effect.getDataDirectory();
        // Only the existence of the path is checked, so the data is made from the mask on first
        // use and reused by every later call.
        if (!new File(dataPath).exists())
            makeup.genMVCData(mask, backgroundWidth, backgroundHeight, dataPath);
        return makeup.changeFaceBackgroundWithSoftBoundary(pixels, width, height, features, mask, background, backgroundWidth, backgroundHeight, result, dataPath);
    }
}
