/*
 * Draws freehand brush strokes onto a working bitmap and hands the finished stroke off when the
 * finger lifts. startStroke must run first, because it creates strokePath and seeds the anchor and
 * midpoint fields that moveStroke then advances with quadratic midpoint smoothing. Each accepted
 * move draws the new segment with paint and the whole accumulated path with brushPaint. endStroke
 * closes the path to the release point, commits the bitmap through the edit session, and then
 * clears it.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.ImageView;

public class BaseOverlay extends BrushTool {
    protected Path strokePath = null;
    /**
     * Built from the base paint; it redraws the whole accumulated path each step, while paint
     * draws only the newest segment.
     */
    protected AlphaPaint brushPaint = null;
    /**
     * Padding added to the dirty rectangle beyond half the stroke width; it is zero unless
     * setStrokeInset is called.
     */
    private int strokeInset = 0;

    public BaseOverlay(Canvas canvas, ImageView imageView, Bitmap bitmap, OverlayHistory history) {
        super(canvas, imageView, bitmap, false, history);
        this.brushPaint = new AlphaPaint(this.paint);
    }

    protected int getStrokeInset() {
        return this.strokeInset;
    }

    protected void setStrokeInset(int inset) {
        this.strokeInset = inset;
    }

    protected void drawPath(Canvas canvas, Path path, Paint paint) {
        if (canvas != null && path != null && paint != null) {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void startStroke(CropPoint point) {
        this.strokePath = new Path();
        this.strokePath.reset();
        this.strokePath.moveTo(point.x, point.y);
        this.startX = (int) point.x;
        this.startY = (int) point.y;
        this.midX = this.startX;
        this.midY = this.startY;
        this.prevMidX = this.midX;
        this.prevMidY = this.midY;
        // Matrix value 0 is the horizontal scale, and dividing by it keeps the on-screen width
        // steady: width 20 at 2x zoom becomes 10 bitmap pixels.
        float[] s = new float[9];
        getMatrix().getValues(s);
        this.paint.setStrokeWidth(getStrokeWidth() / s[0]);
        this.brushPaint.setStrokeWidth(getStrokeWidth() / s[0]);
    }

    @Override
    public void moveStroke(CropPoint point, int index) {
        int x = (int) point.x;
        int y = (int) point.y;
        int dx = Math.abs(x - this.startX);
        int dy = Math.abs(y - this.startY);
        Path path = new Path();
        path.moveTo((float) this.midX, (float) this.midY);
        // Extend the smoothed stroke only once the pointer has moved at least 4 pixels.
        if (dx >= 4 || dy >= 4) {
            // The new midpoint lies halfway between the previous raw point and this one. From
            // start (10,10) to (16,12) it becomes (13,11), and the curve runs from the old
            // midpoint with (10,10) as control.
            this.midX = (x + this.startX) / 2;
            this.midY = (y + this.startY) / 2;
            path.quadTo((float) this.startX, (float) this.startY, (float) this.midX, (float) this.midY);
            drawPath(this.canvas, path, this.paint);
            this.strokePath.addPath(path);
            drawPath(this.canvas, this.strokePath, this.brushPaint);
            // The dirty area grows by half the stroke width plus the inset, so the stroke's edges
            // get redrawn.
            updateDirtyRect((getStrokeWidth() / 2) + getStrokeInset());
            // Below the threshold start stays put, so small moves add up until one reaches 4
            // pixels from the last accepted point.
            this.startX = x;
            this.startY = y;
            this.prevMidX = this.midX;
            this.prevMidY = this.midY;
        }
    }

    @Override
    public void endStroke(CropPoint point, int index) {
        Path path = new Path();
        // The tail from the last midpoint is a straight line, since no later point exists to act
        // as a control.
        path.moveTo((float) this.midX, (float) this.midY);
        path.lineTo(point.x, point.y);
        drawPath(this.canvas, path, this.paint);
        this.strokePath.lineTo(point.x, point.y);
        drawPath(this.canvas, this.strokePath, this.brushPaint);
        this.strokePath.reset();
        // The commit is called before eraseColor(0) clears the bitmap to transparent; in the
        // reverse order it would hand over an empty bitmap.
        getHost().getHost().getEditSession().mirrorView.commitBitmap(getBitmap());
        getBitmap().eraseColor(0);
        this.imageView.invalidate();
    }
}
