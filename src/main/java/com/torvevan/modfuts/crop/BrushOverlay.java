/*
 * Draws a circular brush cursor, and optionally the stroke it leaves, over the image in the
 * CropEditor's crop view. Points arrive through setMidPoint and sizes through setRadius.
 * setMidPoint extends a smoothed screen path and a matching path in image coordinates, then
 * invalidates only the changed area. onDraw paints the path and circle clipped to the image's
 * on-screen bounds. resetPath makes the next point start a new stroke.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class BrushOverlay extends View {
	private int imagePrevX; // previous x in image coordinates
	private int imagePrevY; // previous y in image coordinates
	private int imageMidX; // segment midpoint x in image coordinates
	private int imageMidY; // segment midpoint y in image coordinates

	private CropPoint clipMin;
	private CropPoint clipMax;
	private AlphaPaint outlinePaint = new AlphaPaint();
	private AlphaPaint fillPaint = new AlphaPaint();
	public AlphaPaint strokePaint = new AlphaPaint();
	public AlphaPaint handlePaint = new AlphaPaint();
	public Path path = new Path();
	public Path imagePath = new Path();
	private int radius;
	private CropEditor controller;
	public CropPoint midPoint;
	/**
	 * Radius before the latest setRadius call. It widens the invalidated area so the old circle is
	 * erased.
	 */
	private int lastRadius;
	/**
	 * Last raw screen point, which becomes the control point of the next curve segment.
	 */
	private int lastX, lastY;
	/**
	 * Screen end point of the last drawn segment, used for the dirty rectangle.
	 */
	private int prevX, prevY;
	private boolean firstMove = true;
	public CropPoint startPoint;

	private boolean showPath;
	
	private CropPoint scratchA = new CropPoint();
	private CropPoint scratchB = new CropPoint();
	
	public BrushOverlay(Context context, boolean showPath, CropEditor controller) {
		super(context);
		this.controller = controller;
		this.showPath = showPath;
		
		initPaints();
	}

	public void initPaints() {
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setARGB(255, 255, 255, 255);
		outlinePaint.setStrokeWidth(4.0f);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setARGB(76, 255, 255, 255);
		strokePaint.setStrokeWidth(4.0f);
		strokePaint.setARGB(180, 255, 255, 255);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeMiter(90);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		
		handlePaint.setStrokeWidth(4.0f);
		handlePaint.setARGB(180, 255, 255, 255);
		handlePaint.setStrokeJoin(Paint.Join.ROUND);
		handlePaint.setStrokeMiter(90);
		handlePaint.setStyle(Paint.Style.STROKE);
		handlePaint.setStrokeCap(Paint.Cap.ROUND);
		
		path.reset();
		imagePath.reset();
	}
	
	public void resetPath() {
		if (showPath) {
			firstMove = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			ImageZoomController cropView = controller.getCropView();
			// Mapping the bitmap's corners through the view matrix gives the image's on-screen
			// rectangle, so the brush paints only over the picture.
			clipMin = new CropPoint(0, 0).transform(cropView.getMatrix());
			clipMax = new CropPoint(cropView.bitmapWidth, cropView.bitmapHeight).transform(cropView.getMatrix());
			canvas.clipRect(clipMin.x, clipMin.y, clipMax.x, clipMax.y);
			if (showPath) {
				canvas.drawPath(path, strokePaint);
			}
			canvas.drawCircle(midPoint.x, midPoint.y, radius, fillPaint); // fill
			canvas.drawCircle(midPoint.x, midPoint.y, radius, outlinePaint); // outline
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (OutOfMemoryError ooe) {
			ooe.printStackTrace();
		}
	}

	public void setMidPoint(CropPoint point) {
		midPoint = point;
		int padding = 2;
		int left, top, right, bottom;
		// Padding covers the radius, half the outline stroke and 2 extra pixels. A radius of 10
		// with the 4-pixel outline gives 14.
		padding = (int) (radius + (outlinePaint.getStrokeWidth() / 2.0f)) + padding;
		if (showPath) {
			CropPoint imagePoint = point.transformInverse(controller.getCropView().getMatrix());
			// The first point after construction or resetPath only moves both paths there and
			// records it as startPoint.
			if (firstMove) {
				firstMove = false;
				startPoint = new CropPoint(point);
				path.reset();
				path.moveTo(point.x, point.y);
				imagePath.reset();
				imagePath.moveTo(imagePoint.x, imagePoint.y);
				prevX = (int) point.x;
				prevY = (int) point.y;
				imagePrevX = (int) imagePoint.x;
				imagePrevY = (int) imagePoint.y;
			} else {
				// Each segment is a quadratic curve with the previous raw point as control, ending
				// halfway to the new point, which smooths the stroke. For example, a previous
				// point of (100,100) and a new one of (110,120) end the curve at (105,110).
				int x = (int) ((point.x+lastX)/2);
				int y = (int) ((point.y+lastY)/2);
				path.quadTo(lastX, lastY, x, y);
				imageMidX = (int) ((imagePoint.x+imagePrevX)/2.0f);
				imageMidY = (int) ((imagePoint.y+imagePrevY)/2.0f);
				imagePath.quadTo(imagePrevX, imagePrevY, imageMidX, imageMidY);
				imagePrevX = (int) imagePoint.x;
				imagePrevY = (int) imagePoint.y;
				// only invalidate the padded bounds of the new curve segment
				left = MathUtil.min3(prevX, lastX, x) - padding;
				right = MathUtil.max3(prevX, lastX, x) + padding;
				top = MathUtil.min3(prevY, lastY, y) - padding;
				bottom = MathUtil.max3(prevY, lastY, y) + padding;
				this.invalidate(left, top, right, bottom);
				prevX = x;
				prevY = y;
			}
		} else {
			// Without a path, the dirty area spans the old and new centres plus padding and any
			// radius change.
			left = (int) (lastX < point.x ? lastX : point.x) - padding - Math.abs(lastRadius - radius);
			top = (int) (lastY < point.y ? lastY : point.y) - padding - Math.abs(lastRadius - radius);
			right = (int) (lastX > point.x ? lastX : point.x) + padding + Math.abs(lastRadius - radius);
			bottom = (int) (lastY > point.y ? lastY : point.y) + padding + Math.abs(lastRadius - radius);
			this.invalidate(left, top, right, bottom);
		}
		
		lastX = (int) point.x;
		lastY = (int) point.y;
	}

	public void setRadius(int newRadius) {
		if (controller.getCropView() != null) {
			lastRadius = radius;
			radius = newRadius;
			// strokePaint's width equals the brush diameter in screen pixels.
			strokePaint.setStrokeWidth(radius*2);
			float[] currentMatrix = new float[9];
			controller.getCropView().getMatrix().getValues(currentMatrix);
			// The handle's width is the diameter in image units. Radius 20 at scale 2 gives 10, so
			// width 20; a result below 1 is clamped to 1.
			int transformedRadius = (int) (radius / currentMatrix[Matrix.MSCALE_X]);
			transformedRadius = transformedRadius < 1 ? 1 : transformedRadius;
			handlePaint.setStrokeWidth(transformedRadius*2);
		}
	}
}
