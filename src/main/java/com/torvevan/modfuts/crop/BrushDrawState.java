package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.widget.ImageView;

/**
 * The "painting" mosaic: the stroke shows the painted ground image, masked by the alpha of the
 * brush bitmap tiled over it.
 */
public class BrushDrawState extends ShaderBrush {
    public BrushDrawState(Bitmap groundBase, Bitmap brushBitmap, Canvas canvas, ImageView view, Bitmap bitmap, OverlayHistory config) {
        super(groundBase, canvas, view, bitmap, true, config);
        if (brushBitmap != null) {
            BitmapShader mask = new BitmapShader(brushBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            this.paint.setShader(new ComposeShader(this.paint.getShader(), mask, PorterDuff.Mode.DST_IN));
        }
    }
}
