/*
 * Draws a magnified preview of the crop editor's content. Each visible item bitmap, then the
 * overlay and mirror bitmaps, is mapped out of crop-view space by the inverse crop-view matrix,
 * scaled by scale and shifted by translateX/translateY and margin. Drawing is clipped to the
 * content rectangle. A locked ZoomPanel adds its path magnified 1.5x around focusPoint, and a
 * visible one adds a circle marking the brush radius. Callers must set screenControl, and the
 * public fields, before the view draws.
 */
package com.torvevan.modfuts.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.torvevan.modfuts.effectlib.ZoomPanel;

@SuppressLint("AppCompatCustomView")
public class ShapeImageView extends ImageView {

	public int translateX, translateY;
	public float scale;
	public int margin;
	public int contentWidth, contentHeight;
	public CropPoint focusPoint;

	private CropEditor screenControl;
	private ZoomPanel zoomViewHolder = null;

	private AlphaPaint borderPaint = new AlphaPaint();
	private AlphaPaint fillPaint = new AlphaPaint();

	private Matrix baseMatrix = new Matrix();
	private Matrix drawMatrix = new Matrix();

	public ShapeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setARGB(255, 255, 255, 255);
		// The border stroke is 4 px wide.
		borderPaint.setStrokeWidth(2F * 2);
		fillPaint.setStyle(Paint.Style.FILL);
		// The fill is white at alpha 76 of 255, roughly 30 percent opaque.
		fillPaint.setARGB(76, 255, 255, 255);
	}

	AlphaPaint bitmapPaint = new AlphaPaint();

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		try {
			contentWidth = screenControl.getCropView().getBitmap()
					.getWidth();
			contentHeight = screenControl.getCropView().getBitmap()
					.getHeight();

			float[] matrixvalue = new float[9];

			if (screenControl.getItems() != null
					&& screenControl.getItems().size() > 0) {

				int size = screenControl.getItems().size();

				baseMatrix.reset();
				canvas.restoreToCount(canvas.getSaveCount());

				// baseMatrix becomes the inverse of the crop view's matrix, undoing the crop
				// view's own zoom and pan.
				screenControl.getCropView().getMatrix().invert(baseMatrix);

				for (int i = 0; i < size; i++) {
					CropImageBase item = (CropImageBase) screenControl.getItems()
							.get(i);

					// Hidden items are skipped, so they do not appear in the preview.
					if (item.getImageView().getVisibility() != View.VISIBLE)
						continue;

					int alpha = item.getAlpha();
					bitmapPaint.setAlpha(alpha);

					Matrix itemMatrix = item.getMatrix();
					matrixvalue = new float[9];
					itemMatrix.getValues(matrixvalue);

					drawMatrix.reset();
					drawMatrix.setValues(matrixvalue);
					drawMatrix.postConcat(baseMatrix);
					drawMatrix.getValues(matrixvalue);

					// offset is subtracted here and added back inside offsetX, so it mostly
					// cancels. With scaleX 0.5, translation (20, 30), scale 2, translateX 5 and
					// margin 8: offset is 50, the translation becomes (-100, -100) after scaling,
					// offsetX is 158, and the final x shift is 58, which equals (20 + 5) * 2 + 8.
					// Only the int cast changes the result.
					int offset = (int) (matrixvalue[0] * 100);
					drawMatrix.postTranslate(-matrixvalue[2], -matrixvalue[5]);
					drawMatrix.postTranslate(-offset, -offset);

					drawMatrix.postScale(scale, scale);

					int offsetX = (int) ((matrixvalue[2] + offset + translateX)
							* scale + margin);
					int offsetY = (int) ((matrixvalue[5] + offset + translateY)
							* scale + margin);

					drawMatrix.postTranslate(offsetX, offsetY);

					canvas.drawBitmap(item.getBitmap(), drawMatrix, bitmapPaint);
				}
			}

			screenControl.getCropView().getMatrix()
					.getValues(matrixvalue);
			// matrixvalue now holds the crop view's own matrix values; its x scale times 1.5 sizes
			// the clip. A width of 1080, translateX of -100 and a scale of 1 put bmLeft at 540 -
			// 150 = 390.
			float matrixscale = matrixvalue[0] * 1.5f;
			float bmLeft = getWidth() / 2 + translateX * matrixscale;
			float bmRight = getWidth() / 2 + (contentWidth + translateX)
					* matrixscale;
			float bmTop = getHeight() / 2 + translateY * matrixscale;
			float bmBottom = getHeight() / 2 + (contentHeight + translateY)
					* matrixscale;

			// Everything drawn after this is limited to the content rectangle until the restore
			// below.
			int clipSaveCount = canvas.save();
			canvas.clipRect(bmLeft, bmTop, bmRight, bmBottom);

			if (zoomViewHolder != null && zoomViewHolder.isLocked()) {
				Path path = zoomViewHolder.getPath();
				AlphaPaint strokePaint = zoomViewHolder.getStrokePaint();
				zoomViewHolder.getMidPoint();
				int zoomSaveCount = canvas.save();

				// These three steps map focusPoint to the view centre, magnified 1.5x, so the path
				// appears enlarged around the point being edited.
				canvas.translate(getWidth() / 2, getHeight() / 2);
				canvas.scale(1.5f, 1.5f);
				canvas.translate(-focusPoint.x, -focusPoint.y);
				if (path != null) {
					canvas.drawPath(path, strokePaint);
				}
				canvas.restoreToCount(zoomSaveCount);
			}

			// The overlay uses baseMatrix alone, with no item matrix, then the same
			// offset-and-scale steps as each item.
			if (screenControl != null && screenControl.overlayView != null) {
				drawMatrix.reset();
				drawMatrix.postConcat(baseMatrix);
				drawMatrix.getValues(matrixvalue);

				int offset = (int) (matrixvalue[0] * 100);
				drawMatrix.postTranslate(-matrixvalue[2], -matrixvalue[5]);
				drawMatrix.postTranslate(-offset, -offset);

				drawMatrix.postScale(scale, scale);

				int offsetX = (int) ((matrixvalue[2] + offset + translateX)
						* scale + margin);
				int offsetY = (int) ((matrixvalue[5] + offset + translateY)
						* scale + margin);

				drawMatrix.postTranslate(offsetX, offsetY);

				canvas.drawBitmap(screenControl.overlayView.bitmap, drawMatrix,
						bitmapPaint);
			}

			if (screenControl != null && screenControl.mirrorView != null) {
				drawMatrix.reset();
				drawMatrix.postConcat(baseMatrix);
				drawMatrix.getValues(matrixvalue);

				int offset = (int) (matrixvalue[0] * 100);
				drawMatrix.postTranslate(-matrixvalue[2], -matrixvalue[5]);
				drawMatrix.postTranslate(-offset, -offset);

				drawMatrix.postScale(scale, scale);

				int offsetX = (int) ((matrixvalue[2] + offset + translateX)
						* scale + margin);
				int offsetY = (int) ((matrixvalue[5] + offset + translateY)
						* scale + margin);

				drawMatrix.postTranslate(offsetX, offsetY);

				canvas.drawBitmap(screenControl.mirrorView.bitmap, drawMatrix,
						bitmapPaint);
			}

			// draw focuspoint zoom
			if (zoomViewHolder != null && zoomViewHolder.isVisible()) {
				// The circle radius is 1.5 times the brush radius, matching the 1.5x
				// magnification; the fill and the border are drawn at the same spot.
				int zoomIndex = zoomViewHolder.getBrushRadius();
				int centerX = getWidth() / 2;
				int centerY = getHeight() / 2;
				canvas.drawCircle(centerX, centerY, 1.5f * zoomIndex, fillPaint);
				canvas.drawCircle(centerX, centerY, 1.5f * zoomIndex,
						borderPaint);
			}
			// Drops the clip so that nothing drawn later is clipped.
			canvas.restoreToCount(clipSaveCount);

		} catch (Exception e) {
			// Any exception, such as a NullPointerException when no screenControl was set, stops
			// the rest of this frame's drawing and only prints the stack trace.
			e.printStackTrace();
		}
	}

	public void setScreenControl(CropEditor edit) {
		this.screenControl = edit;
	}

	public void setZoomViewHolder(ZoomPanel zoomViewHolder) {
		this.zoomViewHolder = zoomViewHolder;
	}
}
