package com.torvevan.modfuts.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * The text of a bubble sticker. It spans the image area and draws its text centred in a box of
 * the given size, which mTextMatrix maps onto the bubble's text rectangle.
 */
public class StickerTextView extends TextView {
    private final float boxWidth;
    private final float boxHeight;
    private Matrix mTextMatrix = new Matrix();

    public StickerTextView(Context context, TextOverlayData data, float width, float height) {
        super(context);
        this.boxWidth = width;
        this.boxHeight = height;
        setTextColor(data.textColor);
        setShadowLayer(data.shadowRadius, data.shadowX, data.shadowY, data.shadowColor);
    }

    public void setTextMatrix(Matrix matrix) {
        this.mTextMatrix = matrix;
        invalidate();
    }

    /**
     * The text size starts at half the box height and shrinks until the wrapped text fits.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();
        if (text == null || text.length() == 0 || boxWidth < 1) {
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.setTextSize(boxHeight / 2);
        StaticLayout layout = new StaticLayout(text, paint, (int) boxWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        while (layout.getHeight() > boxHeight && paint.getTextSize() > 8) {
            paint.setTextSize(paint.getTextSize() * 0.9f);
            layout = new StaticLayout(text, paint, (int) boxWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        }
        canvas.save();
        canvas.concat(mTextMatrix);
        canvas.translate(0, (boxHeight - layout.getHeight()) / 2);
        layout.draw(canvas);
        canvas.restore();
    }
}
