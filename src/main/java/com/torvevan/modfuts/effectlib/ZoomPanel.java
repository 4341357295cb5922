/*
 * Drives a magnifier made of two ShapeImageView zoom views in the activity, each inside its own
 * frame, with only one frame shown at a time. updateZoom picks the side away from the touch and
 * sets the chosen view's matrix to show the editor's current bitmap enlarged around the scrolled
 * position. It also copies those values into the view's public fields. The class also keeps the
 * brush radius, the visible and locked flags, and gives access to the path, midpoint and paint of
 * a BrushOverlay set from outside.
 */
package com.torvevan.modfuts.effectlib;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Path;
import android.view.View;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.crop.AlphaPaint;
import com.torvevan.modfuts.crop.BrushOverlay;
import com.torvevan.modfuts.crop.CropEditor;
import com.torvevan.modfuts.crop.CropPoint;
import com.torvevan.modfuts.crop.ShapeImageView;
import com.torvevan.modfuts.util.ScreenUtil;

public class ZoomPanel {
	private int brushRadius = 0;

	private boolean visible = false;

	private boolean locked = false;

	private CropEditor screenControl;

	private int zoomViewWidth;

	private ShapeImageView leftZoomView;

	private ShapeImageView rightZoomView;

	private View leftFrame;

	private View rightFrame;

	private Activity activity;

	private boolean leftActive = true;

	private BrushOverlay brushOverlay = null;

	/**
	 * Views are looked up at once, so the activity's content must already contain the zoom ids. A
	 * missing view fails with NullPointerException in initViews.
	 */
	public ZoomPanel(Activity activity, CropEditor control) {
		this.activity = activity;

		this.screenControl = control;

		this.initViews(activity);
	}

	private void initViews(Activity activity) {
		leftZoomView = (ShapeImageView) activity
				.findViewById(R.id.zoom_view_left);
		leftZoomView.setScreenControl(screenControl);
		leftZoomView.setZoomViewHolder(this);

		rightZoomView = (ShapeImageView) activity
				.findViewById(R.id.zoom_view_right);
		rightZoomView.setScreenControl(screenControl);
		rightZoomView.setZoomViewHolder(this);

		leftFrame = activity.findViewById(R.id.zoom_frame_left);
		rightFrame = activity.findViewById(R.id.zoom_frame_right);

		this.zoomViewWidth = (int) activity.getResources().getDimension(
				R.dimen.zoom_view_width);
	}

	/**
	 * Only touches within zoomViewWidth of the top count. Near the left edge the right view is
	 * used, near the right edge the left one, and in the middle the previous side is kept. For
	 * example, with width 200 and a 1080 screen, (100,50) picks right, (950,50) picks left, and
	 * (500,50) or y=250 changes nothing.
	 */
	private void updateLeftActive(CropPoint scaledEventPoint) {
		if (scaledEventPoint.y > this.zoomViewWidth) {
			return;
		}

		if (scaledEventPoint.x <= this.zoomViewWidth) {
			this.leftActive = false;
		} else {
			int screenWidth = ScreenUtil.getWindowWidth(this.activity);

			if (screenWidth - scaledEventPoint.x < this.zoomViewWidth) {
				this.leftActive = true;
			}
		}
	}

	public void hideFrames() {
		this.leftFrame.setVisibility(View.GONE);
		this.rightFrame.setVisibility(View.GONE);
	}

	public void setBrushRadius(int brushRadius) {
		this.brushRadius = brushRadius;
	}

	public void updateZoom(int startScroll, int endScroll, Matrix source,
			CropPoint scaledEventPoint) {
		ShapeImageView displayView = null;

		this.updateLeftActive(scaledEventPoint);

		float[] matrixValues = new float[9];
		source.getValues(matrixValues);
		// Only the x scale is read and is used for both axes.
		float currentScale = matrixValues[0];

    	if (this.leftActive) {
    		displayView = this.leftZoomView;
    		this.leftFrame.setVisibility(View.VISIBLE);
    		this.rightFrame.setVisibility(View.GONE);
    	} else {
    		displayView = this.rightZoomView;
    		this.leftFrame.setVisibility(View.GONE);
    		this.rightFrame.setVisibility(View.VISIBLE);
    	}

		displayView.setImageBitmap(null);

		Matrix internalScale = displayView.getImageMatrix();
		internalScale.reset();

		// Half the view width, used to put the scrolled point at the view's centre.
		int displayWidth = (int) (this.zoomViewWidth * 0.5f);

		// The steps are: shift by the scroll, scale by 1.5 times the source scale, then move to
		// the centre. For example, with scroll (400,300), scale 2 and width 200, the point
		// (400,300) maps to (0·3+100, 0·3+100) = (100,100), the centre.
		internalScale.postTranslate(-startScroll, -endScroll);
		internalScale.postScale(1.5f * currentScale, 1.5f * currentScale);
		internalScale.postTranslate(displayWidth, displayWidth);
		displayView.setImageMatrix(internalScale);

		// These fields mirror the pieces of the matrix just built, plus the touch point.
		displayView.scale = 1.5f * currentScale;
		displayView.translateX = -startScroll;
		displayView.translateY = -endScroll;
		displayView.margin = displayWidth;
		displayView.focusPoint = scaledEventPoint;

		displayView.setImageBitmap(screenControl.getCurrentBitmap());

		displayView.invalidate();
	}

	public void setBrushOverlay(BrushOverlay strokeOverlay) {
		this.brushOverlay = strokeOverlay;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getBrushRadius() {
		return this.brushRadius;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public boolean isLocked() {
		return this.locked;
	}

	/**
	 * Valid only after setBrushOverlay with a non-null overlay.
	 */
	public Path getPath() {
		return this.brushOverlay.path;
	}

	/**
	 * Like getPath, this needs a non-null overlay or it throws NullPointerException, and the same
	 * holds for getStrokePaint.
	 */
	public CropPoint getMidPoint() {
		return this.brushOverlay.midPoint;
	}

	public AlphaPaint getStrokePaint() {
		return this.brushOverlay.strokePaint;
	}

	/**
	 * Callback contract for zoom events; this class neither implements nor calls it.
	 */
	public interface ZoomListener {
		void onZoomStep(int index, int x1, int y1);

		void onReset();

		void onPointMove(int x, int y, CropPoint canvasPoint);

		void onZoomEnd();

		void onZoomDelay(long delay);
	}
}
