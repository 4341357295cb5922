/*
 * Runs a configurable chain of image filters over one bitmap. apply copies the bitmap's pixels
 * into an int array, walks the configured steps in order and, by each enabled step's operation
 * code, builds a filter and runs it on that array. Two background steps instead return a new array
 * and may change the size, and after them needsRefresh makes each later makeup step first rebuild
 * the makeup source through flushPixels. The pixels end up in the input bitmap, or in a new bitmap
 * when the size changed. Until setEffectConfig is given a config, apply returns its input
 * untouched.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.graphics.Bitmap;

import com.torvevan.modfuts.filters.BitmapFilter;
import com.torvevan.modfuts.filters.BlendFileFilter;
import com.torvevan.modfuts.filters.ToneCurveFilter;
import com.torvevan.modfuts.filters.SoftFaceBackgroundFilter;
import com.torvevan.modfuts.filters.ContrastFilter;
import com.torvevan.modfuts.filters.PupilFilter;
import com.torvevan.modfuts.filters.BlusherFilter;
import com.torvevan.modfuts.filters.BrightnessFilter;
import com.torvevan.modfuts.filters.HairColorFilter;
import com.torvevan.modfuts.filters.EyebrowFilter;
import com.torvevan.modfuts.filters.LipGlossFilter;
import com.torvevan.modfuts.filters.LightnessFilter;
import com.torvevan.modfuts.filters.DevilMakeupFilter;
import com.torvevan.modfuts.filters.LutFilter;
import com.torvevan.modfuts.filters.EyePartsFilter;
import com.torvevan.modfuts.filters.HairDyeFilter;
import com.torvevan.modfuts.filters.SaturationFilter;
import com.torvevan.modfuts.filters.EyeShadowFilter;
import com.torvevan.modfuts.filters.FoundationFilter;
import com.torvevan.modfuts.filters.HueFilter;
import com.torvevan.modfuts.filters.FaceBackgroundFilter;

import java.util.ArrayList;

public class CustomOneKeyFilter extends OneKeyFilter {
    /**
     * Source of the steps, image directory, format flag and smooth option; while it is null apply
     * does no work.
     */
    private Filter effectConfig;
    /**
     * Set to true by each flushPixels call or by setResultReady.
     */
    private boolean resultReady = false;
    /**
     * Set once a FaceBackgroundFilter or SoftFaceBackgroundFilter step has run; it is never cleared here, so every later
     * makeup-style step re-flushes the pixels on this and later calls.
     */
    private boolean needsRefresh = false;

    // Re-initializes the makeup processor from the current (possibly reshaped) pixels.
    private void flushPixels(int[] pixels, int width, int height) {
        // The bitmap uses the current size, not the input size, so after a resize the makeup
        // source has the new dimensions. The array must hold at least width*height values, e.g.
        // 120*90 = 10800.
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        MakeupProcessor.initMakeup(bitmap);
        setResultReady(true);
    }

    /**
     * Returns inputBitmap itself unless a background step changed the size. The pixel array and
     * size pair are local, so each call starts from the bitmap's own pixels, while needsRefresh
     * carries over from earlier calls.
     */
    @Override
    public Bitmap apply(Context context, Bitmap inputBitmap) {
        EffectSmoothSkinAuto effectSmoothSkinAuto;
        if (this.effectConfig != null) {
            // Runs before getPixels below, so the steps see whatever this pass leaves in
            // inputBitmap; the bitmap it returns is not used.
            if (this.effectConfig.isSmooth()) {
                effectSmoothSkinAuto = new EffectSmoothSkinAuto();
                effectSmoothSkinAuto.apply(context, inputBitmap);
            }
            int inputWidth = inputBitmap.getWidth();
            int inputHeight = inputBitmap.getHeight();
            // One int per ARGB pixel, e.g. a 100x80 bitmap gives 8000 entries.
            int loop = inputWidth * inputHeight;
            int[] pixels = new int[loop];
            // Held in an array so FaceBackgroundFilter and SoftFaceBackgroundFilter can write back a new width and height; every
            // later step reads size[0] and size[1] and not the input dimensions.
            int[] size = new int[]{inputWidth, inputHeight};
            // Stride equals the width here, so rows are packed and row y starts at index y*width.
            inputBitmap.getPixels(pixels, 0, size[0], 0, 0, size[0], size[1]);
            ArrayList<FilterStep> list = this.effectConfig.getSteps();
            // A null or empty step list skips straight to the write-back, which copies the
            // unchanged pixels back.
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    FilterStep step = list.get(i);
                    // Null steps, steps with no effect and disabled effects are skipped without
                    // ending the chain. Codes with no case below, e.g. 19 to 29 or 52 to 60, do
                    // nothing. Steps run in list order, and each filter sees the pixels the
                    // previous ones left.
                    if (step != null && step.getEffect() != null && step.getEffect().isEnabled()) {
                        switch (step.getOperation()) {
                            // Codes 1, 2 and 8 load assets from the config's image directory in
                            // the format chosen by isNewFormat; codes 3 to 7 get a null context.
                            case 1:
                                new ToneCurveFilter(this.effectConfig.getImageDir(), this.effectConfig.isNewFormat(), step.getEffect()).applyEffect(pixels, size[0], size[1], context);
                                break;
                            case 2:
                                new BlendFileFilter(this.effectConfig.getImageDir(), this.effectConfig.isNewFormat(), step.getEffect()).applyEffect(pixels, size[0], size[1], context);
                                break;
                            case 3:
                                new BrightnessFilter(step.getEffect()).applyEffect(pixels, size[0], size[1], null);
                                break;
                            case 4:
                                new SaturationFilter(step.getEffect()).applyEffect(pixels, size[0], size[1], null);
                                break;
                            case 5:
                                new ContrastFilter(step.getEffect()).applyEffect(pixels, size[0], size[1], null);
                                break;
                            case 6:
                                new LightnessFilter(step.getEffect()).applyEffect(pixels, size[0], size[1], null);
                                break;
                            case 7:
                                new HueFilter(step.getEffect()).applyEffect(pixels, size[0], size[1], null);
                                break;
                            case 8:
                                new LutFilter(this.effectConfig.getImageDir(), this.effectConfig.isNewFormat(), step.getEffect()).applyEffect(pixels, size[0], size[1], context);
                                break;
                            case 9:
                                new BitmapFilter(step.getEffect()).applyEffect(pixels, size[0], size[1], context);
                                break;
                            case 10:
                                // Makeup steps (10 to 18, 30 to 51 and 62) flush first once a
                                // background step has run, so the makeup processor works from the
                                // warped pixels and size. The flush repeats before every such
                                // step, e.g. three makeup steps after a warp rebuild the source
                                // three times.
                                if (this.needsRefresh) {
                                    flushPixels(pixels, size[0], size[1]);
                                }
                                new LipGlossFilter(this.effectConfig.getImageDir(), this.effectConfig.isNewFormat(), step.getEffect()).applyEffect(pixels, size[0], size[1], context);
                                break;
                            case 11:
                                if (this.needsRefresh) {
                                    flushPixels(pixels, size[0], size[1]);
                                }
                                new BlusherFilter(this.effectConfig.getImageDir(), this.effectConfig.isNewFormat(), step.getEffect()).applyEffect(pixels, size[0], size[1], context);
                                break;
                            case 12:
                                if (this.needsRefresh) {
                                    flushPixels(pixels, size[0], size[1]);
                                }
                                new PupilFilter(this.effectConfig.getImageDir(), this.effectConfig.isNewFormat(), step.getEffect()).applyEffect(pixels, size[0], size[1], context);
                                break;
                            case 13:
                                if (this.needsRefresh) {
                                    flushPixels(pixels, size[0], size[1]);
                                }
                                new EyeShadowFilter(this.effectConfig.getImageDir(), this.effectConfig.isNewFormat(), step.getEffect()).applyEffect(pixels, size[0], size[1], context);
                                break;
                            case 14:
                                if (this.needsRefresh) {
                                    flushPixels(pixels, size[0], size[1]);
                                }
                                // HairDyeFilter, like FoundationFilter and HairColorFilter, takes
                                // only the step's effect and no image directory.
                                new HairDyeFilter(step.getEffect()).applyEffect(pixels, size[0], size[1], context);
                                break;
                            case 15:
                                if (this.needsRefresh) {
                                    flushPixels(pixels, size[0], size[1]);
                                }
                                new EyePartsFilter(this.effectConfig.getImageDir(), this.effectConfig.isNewFormat(), step.getEffect()).applyEffect(pixels, size[0], size[1], context);
                                break;
                            // Codes 15 and 16 run the same EyePartsFilter step.
                            case 16:
                                if (this.needsRefresh) {
                                    flushPixels(pixels, size[0], size[1]);
                                }
                                new EyePartsFilter(this.effectConfig.getImageDir(), this.effectConfig.isNewFormat(), step.getEffect()).applyEffect(pixels, size[0], size[1], context);
                                break;
                            case 17:
                                if (this.needsRefresh) {
                                    flushPixels(pixels, size[0], size[1]);
                                }
                                new FoundationFilter(step.getEffect()).applyEffect(pixels, size[0], size[1], context);
                                break;
                            case 18:
                                if (this.needsRefresh) {
                                    flushPixels(pixels, size[0], size[1]);
                                }
                                new EyebrowFilter(this.effectConfig.getImageDir(), this.effectConfig.isNewFormat(), step.getEffect()).applyEffect(pixels, size[0], size[1], context);
                                break;
                            // Codes 30 through 51 all run DevilMakeupFilter, and its settings come from the
                            // step's effect.
                            case 30:
                            case 31:
                            case 32:
                            case 33:
                            case 34:
                            case 35:
                            case 36:
                            case 37:
                            case 38:
                            case 39:
                            case 40:
                            case 41:
                            case 42:
                            case 43:
                            case 44:
                            case 45:
                            case 46:
                            case 47:
                            case 48:
                            case 49:
                            case 50:
                            case 51:
                                if (this.needsRefresh) {
                                    flushPixels(pixels, size[0], size[1]);
                                }
                                new DevilMakeupFilter(this.effectConfig.getImageDir(), this.effectConfig.isNewFormat(), step.getEffect()).applyEffect(pixels, size[0], size[1], context);
                                break;
                            case 61:
                                // May change the image size; later steps refresh the makeup source first.
                                FaceBackgroundFilter warp = new FaceBackgroundFilter(this.effectConfig.getImageDir(), this.effectConfig.isNewFormat(), step.getEffect());
                                // FaceBackgroundFilter returns the array to use from now on and may update size,
                                // so pixels must be reassigned and not assumed to be the same
                                // array.
                                pixels = warp.applyEffect(pixels, size[0], size[1], context, size);
                                // Set only after the warp, so the warp step itself runs without a
                                // flush.
                                this.needsRefresh = true;
                                break;
                            case 62:
                                if (this.needsRefresh) {
                                    flushPixels(pixels, size[0], size[1]);
                                }
                                // Unlike the other makeup steps, this one gets a null context.
                                new HairColorFilter(step.getEffect()).applyEffect(pixels, size[0], size[1], null);
                                break;
                            case 63:
                                // Same contract as FaceBackgroundFilter: the returned array and the updated size
                                // go together.
                                pixels = new SoftFaceBackgroundFilter(this.effectConfig.getImageDir(), this.effectConfig.isNewFormat(), step.getEffect()).applyEffect(pixels, size[0], size[1], context, size);
                                this.needsRefresh = true;
                                break;
                        }
                    }
                }
            }
            // The comparison uses the dimensions captured before the steps. With the same size,
            // the pixels are written in place and the same object is returned, which needs a
            // mutable bitmap for setPixels. With a new size, e.g. 100x80 warped to 120x90, a new
            // 120x90 ARGB_8888 bitmap is returned and inputBitmap keeps its old pixels, so callers
            // must use the return value.
            if (inputWidth == size[0] && inputHeight == size[1]) {
                inputBitmap.setPixels(pixels, 0, size[0], 0, 0, size[0], size[1]);
            } else {
                inputBitmap = Bitmap.createBitmap(pixels, 0, size[0], size[0], size[1], Bitmap.Config.ARGB_8888);
            }
        }
        return inputBitmap;
    }

    /**
     * Keeps the config for later apply calls and copies its productId into the inherited filterId.
     */
    public void setEffectConfig(Filter filter) {
        this.effectConfig = filter;
        // Reads filter.productId without a check, so a null filter throws here.
        this.filterId = filter.productId;
    }

    /**
     * Within this class, only flushPixels calls this, and always with true.
     */
    public void setResultReady(boolean isReady) {
        this.resultReady = isReady;
    }
}
