/*
 * Paints strokes with a shadow layer in the stroke's own colour and reports the shadow radius as
 * the inset the base leaves around a stroke.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

/** A stroke with a soft shadow of its own colour around it. */
public class ShadowStrokePainter extends BaseOverlay {
    private static final float SHADOW_RADIUS = 10.0F;

    public ShadowStrokePainter(Canvas canvas, ImageView view, Bitmap bitmap, OverlayHistory config) {
        super(canvas, view, bitmap, config);
        // Calls the overriding setColor once, so the shadow and the brush paint take the colour
        // the base already holds.
        setColor(this.color);
    }

    @Override
    protected int getStrokeInset() {
        return (int) SHADOW_RADIUS;
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        // Zero offsets keep the shadow centred, so it spreads evenly on every side of the stroke.
        this.paint.setShadowLayer(SHADOW_RADIUS, 0.0F, 0.0F, color);
        this.brushPaint.setColor(color);
    }
}
