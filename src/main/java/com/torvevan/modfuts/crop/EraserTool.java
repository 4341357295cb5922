/*
 * Reuses BrushTool's stroke handling with a CLEAR transfer mode, so strokes make pixels
 * transparent instead of painting color. The width comes from brushSize and is doubled when not at
 * full resolution. Every finished stroke hides the zoom frames and then pushes the bitmap onto the
 * host history.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.widget.ImageView;

public class EraserTool extends BrushTool {

    public EraserTool(Canvas canvas, ImageView view, Bitmap bitmap, boolean fullResolution, OverlayHistory host) {
        super(canvas, view, bitmap, fullResolution, host);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void setStrokeWidth(int size) {
        // Stores into brushSize, the field that getStrokeWidth reads in this class.
        this.brushSize = size;
        paint.setStrokeWidth(getStrokeWidth());
    }

    @Override
    public void endStroke(CropPoint point, int action) {
        int xpos = (int) point.x;
        int ypos = (int) point.y;

        if (action == MotionEvent.ACTION_UP) {
            path.lineTo(xpos, ypos);
            canvas.drawPath(path, paint);
            imageView.invalidate();
        }

        // Frames are hidden before the push, in either resolution mode.
        if (getEffect() != null) {
            getEffect().hideFrames();
        }

        if (fullResolution) {
            getHost().push(getBitmap(), false);
        } else {
            getHost().push(getBitmap(), false);
        }
    }

    @Override
    public int getStrokeWidth() {
        if (!fullResolution) {
            // When not at full resolution, a brushSize of 30 gives a width of 60.
            return brushSize * 2;
        } else {
            return brushSize;
        }
    }
}
