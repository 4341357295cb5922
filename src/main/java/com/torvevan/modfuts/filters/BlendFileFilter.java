/*
 * Blends a texture image file into the pixel array, with the file, the decoding, the blend
 * operation and the strength all taken from a SizedEffect. The texture path is the effect's name
 * appended to the path kept by FileFilter. The effect's mode picks how BitmapLoader decodes the
 * texture to the image's width and height, and its size picks one of eleven blend routines from
 * CMTProcessor or makeup, each writing back into the same array. If the holder is not a
 * SizedEffect, the file is missing, or the size is outside 1 to 11, the pixels are left as they
 * were.
 */
package com.torvevan.modfuts.filters;

import android.content.Context;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.makeup;

import com.torvevan.modfuts.crop.BitmapLoader;
import com.torvevan.modfuts.crop.BitmapLoader.DecodeMode;
import com.torvevan.modfuts.effectlib.SizedEffect;
import com.torvevan.modfuts.effectlib.ToggleHolder;

import java.io.File;

public class BlendFileFilter extends FileFilter
{
    /* Filter for blending an effect */

    private SizedEffect effect = null;

    public BlendFileFilter(String path, boolean inverted, ToggleHolder enabled)
    {
        super(path, inverted, enabled);

        // holder is inherited from the superclass; the cast is kept only for a SizedEffect,
        // otherwise effect stays null and applyEffect does nothing.
        if (holder instanceof SizedEffect)
            this.effect = (SizedEffect)holder;
    }

    @Override
    public void applyEffect(int[] pixels, int width, int height, Context context)
    {
        /* Apply the effect */
        if (effect != null)
        {
            String effectName = effect.getName();
            // Plain concatenation with no separator added, so path must end with one; for example,
            // /sdcard/fx/ and grain.png give /sdcard/fx/grain.png.
            String absolutePath = path + effectName;

            File textureFile = new File(absolutePath);
            // A missing file, or a directory at that path, skips the blend without any error.
            if (textureFile != null && textureFile.exists() && textureFile.isFile())
            {
                int[] texturePixel = null;
                int mode = effect.getMode();
                int blendMode = effect.getSize();
                DecodeMode type = DecodeMode.NORMAL;

                // Mode 1 or any unknown value decodes as NORMAL, 2 as ROTATABLE and 3 as CROP; the
                // chosen mode goes to every loader call below.
                switch(mode) {
                    case 1:
                        type = DecodeMode.NORMAL;
                        break;
                    case 2:
                        type = DecodeMode.ROTATABLE;
                        break;
                    case 3:
                        type = DecodeMode.CROP;
                        break;
                    default:
                        type = DecodeMode.NORMAL;
                        break;
                }

                int effectAlpha = effect.getAlpha();
                // The effect's size field selects the blend; each case loads the texture at the
                // image's width and height, with !inverted as the loader's flag, and then blends
                // it into pixels.
                switch (blendMode) {
                    case 1: {
                        // Most cases hand effectAlpha to the loader, and the blend call itself
                        // then takes no strength.
                        texturePixel = BitmapLoader.getPixels(context, absolutePath, !inverted, width, height, type, effectAlpha);
                        CMTProcessor.coverEffect(pixels, texturePixel, width, height);
                        break;
                    } case 2: {
                        texturePixel = BitmapLoader.getPixels(context, absolutePath, !inverted, width, height, type, effectAlpha);
                        CMTProcessor.multiplyEffect(pixels, texturePixel, width, height);
                        break;
                    } case 3: {
                        texturePixel = BitmapLoader.getPixels(context, absolutePath, !inverted, width, height, type);
                        // Rescales alpha from 0 to 255 into 0 to 100 by integer division; for
                        // example, 128 gives 12800/255 = 50 and 255 gives 100. This case gives the
                        // strength to the blend call and uses the loader overload without alpha.
                        int alpha = effectAlpha * 100/255;
                        makeup.overlayEffect(pixels, texturePixel, pixels, width, height, alpha);
                        break;
                    } case 4: {
                        texturePixel = BitmapLoader.getPixels(context, absolutePath, !inverted, width, height, type, effectAlpha);
                        CMTProcessor.screenEffect(pixels, texturePixel, width, height);
                        break;
                    } case 5: {
                        texturePixel = BitmapLoader.getPixels(context, absolutePath, !inverted, width, height, type, effectAlpha);
                        CMTProcessor.softlightEffect(pixels, texturePixel, width, height);
                        break;
                    } case 6: {
                        texturePixel = BitmapLoader.getPixels(context, absolutePath, !inverted, width, height, type, effectAlpha);
                        CMTProcessor.lightenEffect(pixels, texturePixel, width, height);
                        break;
                    } case 7: {
                        // Passes -1 to the loader in place of the alpha and gives the rescaled 0
                        // to 100 alpha to linearBurn instead.
                        texturePixel = BitmapLoader.getPixels(context, absolutePath, !inverted, width, height, type, -1);
                        int alpha = effectAlpha * 100/255;
                        CMTProcessor.linearBurn(pixels, texturePixel, width, height, alpha);
	                    break;
                    } case 8: {
	                    texturePixel = BitmapLoader.getPixels(context, absolutePath, !inverted, width, height, type, effectAlpha);
	                    CMTProcessor.linearDodgeEffect(pixels, texturePixel, width, height);

		                break;
                    } case 9: {
	                    texturePixel = BitmapLoader.getPixels(context, absolutePath, !inverted, width, height, type, effectAlpha);
	                    CMTProcessor.colorBurn(pixels, texturePixel, width, height);

		                break;
                    } case 10: {
                        texturePixel = BitmapLoader.getPixels(context, absolutePath, !inverted, width, height, type, effectAlpha);
                        CMTProcessor.darken(pixels, texturePixel, width, height);
                        break;
                    } case 11: {
                        texturePixel = BitmapLoader.getPixels(context, absolutePath, !inverted, width, height, type);
                        int vividEffectAlpha = effectAlpha * 100/255;
                        // As in case 3, the texture is loaded without alpha, the rescaled strength
                        // goes to the blend, and pixels serves as both source and destination.
                        CMTProcessor.vividEffect(pixels, texturePixel, pixels, width, height, vividEffectAlpha);
                        break;
                    }
                }
            }

        }
    }
}
