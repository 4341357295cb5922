/*
 * Overlay that paints a soft, blurred highlight stroke, building on BaseOverlay's paint,
 * brushPaint and strokePath. The constructor puts a blur mask on paint and copies its colour to
 * brushPaint. The brush size and colour setters keep brushPaint in step with the base values.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

public class HighlightOverlay extends BaseOverlay {

    BlurMaskFilter blurMaskFilter = new BlurMaskFilter(6, BlurMaskFilter.Blur.NORMAL);

    public HighlightOverlay(Canvas srcCanvas, ImageView destImageView, Bitmap originalBitmap,
            OverlayHistory config) {
        super(srcCanvas, destImageView, originalBitmap, config);
        paint.setMaskFilter(blurMaskFilter);
        brushPaint.setColor(paint.getColor());
    }
    
    @Override
    protected int getStrokeInset() {
        return 6;
    }

    @Override
    public void setStrokeWidth(int brushHighlightSize) {
        super.setStrokeWidth(brushHighlightSize);
        brushPaint.setStrokeWidth(brushHighlightSize);
    }

    @Override
    protected void drawPath(Canvas canvas, Path path, Paint paint) {
        // Only strokePath is drawn; any other path is ignored.
        if (path==strokePath) {
            // clear a slightly wider stroke, then draw the blurred stroke on top
            final float prevStrokeWidth = paint.getStrokeWidth();
            // The clear pass is 12 wider than the stroke, erasing a band 6 pixels beyond each side
            // before the blurred stroke is drawn at the restored width.
            paint.setStrokeWidth(paint.getStrokeWidth()+12);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(path, paint);
            paint.setXfermode(null);
            paint.setStrokeWidth(prevStrokeWidth);
            paint.setMaskFilter(blurMaskFilter);
            canvas.drawPath(path, paint);
            
            // The int cast binds before the division, so a width of 21 gives 10 + 6 = 16.
            setStrokeInset((int)paint.getStrokeWidth()/2+6);
        }
    }

    @Override
    public void setColor(int rgb) {
        super.setColor(rgb);
        brushPaint.setColor(rgb);
    }

}
