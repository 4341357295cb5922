/*
 * Configures the base overlay with a white line and white glow, plus a brush at 60% of the stroke
 * width in the overlay's color.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

public class InnerOverlay extends BaseOverlay {
    public InnerOverlay(Canvas canvas, ImageView view, Bitmap bitmap, OverlayHistory config) {
        super(canvas, view, bitmap, config);
        this.paint.setColor(Color.WHITE);
        this.paint.setShadowLayer(10.0F, 0.0F, 0.0F, Color.WHITE);
        this.paint.setStrokeWidth(this.getStrokeWidth());
        // The cast truncates: a stroke width of 9 gives a 5-pixel brush.
        this.brushPaint.setStrokeWidth((int)(this.getStrokeWidth() * 0.6F));
        this.brushPaint.setColor(this.color);
    }

    @Override
    protected int getStrokeInset() {
        return 10;
    }

    @Override
    public void setStrokeWidth(int size) {
        super.setStrokeWidth(size);
        this.brushPaint.setStrokeWidth((int)(size * 0.6F));
    }

    /**
     * Only the brush changes color; the line paint stays white and the color field is not updated.
     */
    @Override
    public void setColor(int color) {
        this.brushPaint.setColor(color);
    }
}
