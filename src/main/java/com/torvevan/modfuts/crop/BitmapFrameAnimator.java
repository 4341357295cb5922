/*
 * Turns a list of bitmaps or drawables into a stamping brush. For each point it is given,
 * drawStroke takes the next frame in turn and scales it so its longer side matches the paint's
 * stroke width. It then draws the frame on the shared canvas centred on that point.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Pattern brush: stamps its frames one after another along the stroke, each centred on the point
 * and as large as the stroke is wide, with space pixels between stamps.
 */
public class BitmapFrameAnimator extends BaseAnimator {
    private final Drawable[] frames;
    /**
     * Counts every call, including those whose frame is skipped, so a null or empty frame still
     * uses up its turn in the cycle.
     */
    private int frameIndex = 0;

    public BitmapFrameAnimator(Bitmap[] frames, int space, Canvas canvas, ImageView imageView, Bitmap bitmap, OverlayHistory host) {
        this(toDrawables(frames, imageView), space, canvas, imageView, bitmap, host);
    }

    public BitmapFrameAnimator(Drawable[] frames, int space, Canvas canvas, ImageView imageView, Bitmap bitmap, OverlayHistory host) {
        super(canvas, imageView, bitmap, host);
        this.frames = frames;
        this.threshold = space;
    }

    private static Drawable[] toDrawables(Bitmap[] bitmaps, ImageView view) {
        Drawable[] drawables = new Drawable[bitmaps.length];
        for (int i = 0; i < bitmaps.length; i++) {
            // Null bitmaps stay null so that each drawable keeps the index of its bitmap.
            drawables[i] = bitmaps[i] == null ? null : new BitmapDrawable(view.getResources(), bitmaps[i]);
        }
        return drawables;
    }

    @Override
    protected void drawStroke(Canvas canvas, CropPoint point, Paint paint) {
        // The frames array must not be empty, or the modulo divides by zero.
        Drawable frame = this.frames[this.frameIndex++ % this.frames.length];
        if (frame == null || frame.getIntrinsicWidth() <= 0 || frame.getIntrinsicHeight() <= 0) {
            return;
        }
        // For example, a 40x20 frame with stroke width 10 gives a scale of 0.25 and half sizes of
        // 5 and 2, so it is drawn 10x4 around the point.
        float scale = paint.getStrokeWidth() / Math.max(frame.getIntrinsicWidth(), frame.getIntrinsicHeight());
        int halfWidth = (int) (frame.getIntrinsicWidth() * scale / 2);
        int halfHeight = (int) (frame.getIntrinsicHeight() * scale / 2);
        frame.setBounds((int) point.x - halfWidth, (int) point.y - halfHeight, (int) point.x + halfWidth, (int) point.y + halfHeight);
        frame.draw(canvas);
        this.imageView.invalidate();
    }
}
