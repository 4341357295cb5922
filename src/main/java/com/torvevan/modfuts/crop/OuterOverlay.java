/*
 * Configures the base overlay so its line and glow use the overlay's color, with a white brush at
 * half the stroke width and a reported width two more than the base.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

public class OuterOverlay extends BaseOverlay {
    public OuterOverlay(Canvas canvas, ImageView view, Bitmap bitmap, OverlayHistory config) {
        super(canvas, view, bitmap, config);
        this.paint.setColor(this.color);
        this.paint.setShadowLayer(15.0F, 0.0F, 0.0F, this.color);
        this.paint.setStrokeWidth(this.getStrokeWidth());
        // This uses getStrokeWidth(), which is 2 more than the base width. setStrokeWidth instead
        // uses size directly.
        this.brushPaint.setStrokeWidth((int)(this.getStrokeWidth() * 0.5F));
        this.brushPaint.setColor(Color.WHITE);
    }

    @Override
    protected int getStrokeInset() {
        // Equals the shadow radius set on the line paint.
        return 15;
    }

    @Override
    public void setStrokeWidth(int size) {
        super.setStrokeWidth(size);
        this.brushPaint.setStrokeWidth((int)(size * 0.5F));
    }

    /**
     * Stores the color and recolors both the line and its glow, unlike InnerOverlay, which
     * recolors only the brush; here the brush stays white.
     */
    @Override
    public void setColor(int color) {
        this.color = color;
        this.paint.setColor(this.color);
        this.paint.setShadowLayer(15.0F, 0.0F, 0.0F, this.color);
    }

    /**
     * Example: a base width of 10 reports 12, giving the constructor a 6-pixel brush, while
     * setStrokeWidth(10) sets the brush to 5.
     */
    @Override
    public int getStrokeWidth() {
        return super.getStrokeWidth() + 2;
    }
}
