/*
 * Stamps a brush shape along a single-finger drag. startStroke scales the stroke width by the view
 * matrix and stamps once. moveStroke stamps again only after the pointer has moved more than
 * threshold on either axis since the last stamp. endStroke commits the layer bitmap to the mirror
 * view and clears it; subclasses supply drawStroke.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * 做图操作基类
 */
public abstract class BaseAnimator extends BrushTool {

	private float lastX, lastY;
	protected int defaultThreshold = 80;
	protected int threshold = defaultThreshold;

	private CropPoint scratchPoint = new CropPoint();

	public BaseAnimator(Canvas canvas, ImageView imageView, Bitmap background,
                        OverlayHistory host) {
		super(canvas, imageView, background, false, host);
	}

	protected abstract void drawStroke(Canvas canvas, CropPoint point,
                                       Paint paint);

	@Override
	public void startStroke(CropPoint point) {
		lastX = point.x;
		lastY = point.y;
		float[] matrixValues = new float[9];
		getMatrix().getValues(matrixValues);
		// Dividing by the matrix X scale keeps the on-screen width steady: at zoom 2, a width of
		// 20 becomes 10 bitmap pixels.
		paint.setStrokeWidth(getStrokeWidth() / matrixValues[Matrix.MSCALE_X]);
		drawStroke(canvas, point, paint);
	}

	@Override
	public void moveStroke(CropPoint point, int pointNum) {
		// Moves reported with more than one pointer are ignored, so a pinch never stamps.
		if (pointNum > 1)
			return;
		float x = point.x;
		float y = point.y;
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		// For example, with threshold 80, moving from (0,0) to (50,90) stamps because dy is 90 >
		// 80, and (50,90) becomes the new reference point.
		if (dx > threshold || dy > threshold) {
			scratchPoint.set(point);
			drawStroke(canvas, scratchPoint, paint);
			lastX = x;
			lastY = y;
		}
	}

	@Override
	public void endStroke(CropPoint point, int pointNum) {
		// 设置画笔保存图片
		getHost().getHost().getEditSession().mirrorView.commitBitmap(getBitmap());
		// The layer is wiped to transparent only after its contents are committed, so the next
		// stroke starts on an empty layer.
		getBitmap().eraseColor(0); // 清除背景透明
	}

}
