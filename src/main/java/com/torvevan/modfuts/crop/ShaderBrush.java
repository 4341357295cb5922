/*
 * A brush whose paint is filled from a bitmap through a shader, so each stroke shows that bitmap's
 * pixels rather than a flat colour.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.widget.ImageView;

public class ShaderBrush extends BrushTool {

    public ShaderBrush(Bitmap originViewBitmap, Canvas canvas, ImageView sourceImageView, Bitmap topImageBitmap, boolean fullResolution, OverlayHistory config) {
        super(canvas, sourceImageView, topImageBitmap, fullResolution, config);
        // CLAMP in both directions means strokes past the bitmap's edges take the colour of its
        // edge pixels.
        BitmapShader shader = new BitmapShader(originViewBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }
}
