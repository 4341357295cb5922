/*
 * Runs the interactive crop step: perform builds the crop bar, overlay and corner handle views and
 * places a default box, then onTouch turns gestures into changes of the shared static
 * CropHandles.points array (0 to 3 clockwise from top-left, 4 the center). A one-finger drag on a
 * corner resizes the box, freely or at a locked aspect ratio; a one-finger drag elsewhere moves
 * it; two fingers rotate and scale it about its center. Every change is checked against the ground
 * image bounds, and resizes and rotations also against CropHandles.isLargeEnough, before it is
 * kept, and applyHandles then moves the handle views onto the points and redraws. onOk writes the
 * cropped bitmap into the ground image and onCancel discards it; both remove the overlay and crop
 * bar, and onOk also drops the handle views, so perform must run again before further touches.
 */
package com.torvevan.modfuts.effectlib;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.crop.CropBarView;
import com.torvevan.modfuts.crop.CropHandles;
import com.torvevan.modfuts.crop.CropPoint;
import com.torvevan.modfuts.crop.CropView;
import com.torvevan.modfuts.crop.DefaultTouchTracker;
import com.torvevan.modfuts.crop.EditorPanel;
import com.torvevan.modfuts.crop.TouchGeometry;
import com.torvevan.modfuts.crop.TouchTracker;

public class CropEffect extends BaseEffect implements View.OnTouchListener, CropBarView.CropScaleListener {
	/**
	 * Finger angle and spacing from the previous two-finger event. Each move applies only the
	 * change since then, so these are updated after every two-finger move.
	 */
	private double lastAngle;
	private double currentAngle;
	private double lastScale;
	private double currentScale;

	/**
	 * Handle views, placed by applyHandles on the CropHandles.points entry with the same index;
	 * null until perform runs and again after onOk.
	 */
	private CropHandles[] handles = null;
	CropView overlay;
	/**
	 * Width-to-height ratio the box is held to, set by applyScale; 0 means free resizing.
	 */
	private float aspectRatio = 0;

	protected TouchTracker touchTracker = new DefaultTouchTracker();

	private CropPoint downPoint = new CropPoint();
	private CropPoint movePoint = new CropPoint();
	/**
	 * Current gesture: one of the four corner codes below, 5 for moving the whole box, 10 for
	 * two-finger rotate and scale, or noSelection.
	 */
	private int dragMode = -1;

	private final int handleTouchSlop = 10;
	private final int handleMinSize = 5;
	private final int noSelection = -1;

	/**
	 * Corner codes stored in dragMode; they are not indices: topLeftHandle drives points[0] and
	 * handles[0], topRightHandle index 1, bottomRightHandle index 2 and bottomLeftHandle index 3.
	 */
	private final int topLeftHandle = 2;
	private final int topRightHandle = 0;
	private final int bottomRightHandle = 3;
	private final int bottomLeftHandle = 1;

	private CropPoint firstDownPoint = new CropPoint();
	private CropPoint firstPrevPoint = new CropPoint();
	private CropPoint secondDownPoint = new CropPoint();
	private CropPoint secondPrevPoint = new CropPoint();

	private CropBarView cropBar = null;

	public CropEffect(EditorPanel sc){
		super(sc);
		// onOk checks this flag to turn the touch dispatcher back on when cropping ends.
		mShouldDetectFace = true;
	}

	/**
	 * 裁剪框移动
	 */
	private void moveCropBox(float deltaX, float deltaY) {
		// Applying the two axes separately means a drag that would push the box past one edge
		// still moves it along the other axis, so the box slides along the image border.
		moveHandlesIfInside(deltaX, 0);
		moveHandlesIfInside(0, deltaY);
	}

	/**
	 * 设置角控制点的图片（按下或常态）
	 */
	private void setHandleBitmap(int index, boolean pressed) {
		// pressed picks the MODE_DRAG bitmap, otherwise MODE_POINT; invalidating the view makes
		// the change draw at once.
		Bitmap b = null;
		// 1: 按下状态, 2: 常态
		if (pressed)
			b = getScreenControl().getHandleBitmap(getScreenControl().MODE_DRAG);
		else 
			b = getScreenControl().getHandleBitmap(getScreenControl().MODE_POINT);
		handles[index].getImageView().setImageBitmap(b);
		handles[index].getImageView().invalidate();
	}

	/**
	 * 拖动角控制点调整裁剪框
	 */
	private boolean applyCornerDrag(CropPoint fromPoint, CropPoint dragPoint) {

		// The offset is from the previous touch point, not from where the gesture began, because
		// onTouch advances downPoint after each call.
		float xMove = dragPoint.x - fromPoint.x;
		float yMove = dragPoint.y - fromPoint.y;

		CropPoint dragCorner = null;
		CropPoint neighborCornerNext = null;
		CropPoint oppositeCorner = null;
		CropPoint neighborCornerFormer = null;
		CropPoint nextPosition = new CropPoint();
		CropPoint centerPosition = new CropPoint();
		CropPoint centerNext;
		CropPoint neighborCornerFormerNext = new CropPoint();
		CropPoint neighborCornerNextNext = new CropPoint();

		CropPoint rollbackDragCorner = null;
		CropPoint rollbackfFormerCorner = null; 
		CropPoint rollbackNextCorner = null;
		CropPoint rollbackCenter = null;

		// For dragged corner k the next neighbor is k+1, the opposite k+2 and the former neighbor
		// k+3, all mod 4. Copies are taken before any change so a rejected result can be put back;
		// rollbackfFormerCorner copies the next neighbor and rollbackNextCorner the former one,
		// and the restore pairs them that way.
		if (dragMode == topLeftHandle) { 

			dragCorner = CropHandles.points[0];
			neighborCornerNext = CropHandles.points[1];
			oppositeCorner = CropHandles.points[2];
			neighborCornerFormer = CropHandles.points[3];	

			rollbackDragCorner = new CropPoint(CropHandles.points[0]);
			rollbackfFormerCorner = new CropPoint(CropHandles.points[1]);
			rollbackNextCorner = new CropPoint(CropHandles.points[3]); 	

		} else if (dragMode == topRightHandle) 	{	
			dragCorner = CropHandles.points[1];
			neighborCornerNext = CropHandles.points[2];
			oppositeCorner = CropHandles.points[3];
			neighborCornerFormer = CropHandles.points[0];

			rollbackDragCorner = new CropPoint(CropHandles.points[1]);
			rollbackfFormerCorner = new CropPoint(CropHandles.points[2]); 
			rollbackNextCorner = new CropPoint(CropHandles.points[0]); 
		} else if (dragMode == bottomRightHandle) { 
			dragCorner = CropHandles.points[2];
			neighborCornerNext = CropHandles.points[3];
			oppositeCorner = CropHandles.points[0];
			neighborCornerFormer = CropHandles.points[1];

			rollbackDragCorner = new CropPoint(CropHandles.points[2]);
			rollbackfFormerCorner = new CropPoint(CropHandles.points[3]);
			rollbackNextCorner = new CropPoint(CropHandles.points[1]); 

		} else if (dragMode == bottomLeftHandle)	{		 
			dragCorner = CropHandles.points[3];
			neighborCornerNext = CropHandles.points[0];
			oppositeCorner = CropHandles.points[1];
			neighborCornerFormer = CropHandles.points[2];

			rollbackDragCorner = new CropPoint(CropHandles.points[3]); 
			rollbackfFormerCorner = new CropPoint(CropHandles.points[0]); 
			rollbackNextCorner = new CropPoint(CropHandles.points[2]); 
		}	


		// The center is saved too, because both branches recompute it.
		centerPosition = CropHandles.points[4];
		rollbackCenter = new CropPoint(CropHandles.points[4]);
		Matrix matrix;  
		// Free resize: the dragged corner follows the finger and each neighbor is scaled toward or
		// away from the opposite corner along its own side.
		if (aspectRatio == 0) {
			nextPosition.set(dragCorner);
			nextPosition.offset(xMove, yMove);  

			CropPoint opSide  = new CropPoint(neighborCornerNext.x - dragCorner.x, neighborCornerNext.y - dragCorner.y);
			CropPoint adSide = new CropPoint(neighborCornerFormer.x - dragCorner.x, neighborCornerFormer.y - dragCorner.y);
			CropPoint xMG = new CropPoint();
			CropPoint yMG = new CropPoint();
			xMG = CropPoint.angle(new CropPoint(xMove, yMove), opSide, xMG);
			yMG = CropPoint.angle(new CropPoint(xMove, yMove), adSide, yMG);
			float sOpSide = CropPoint.distance(dragCorner, nextPosition);
			float yMGPercentage = sOpSide * yMG.y;
			float xMGPercentage = sOpSide * xMG.y;
			float oppToAdjacentSide = CropPoint.distance(oppositeCorner, neighborCornerNext);
			float oppToAjacentOtherSide = CropPoint.distance(oppositeCorner, neighborCornerFormer);	

			matrix = new Matrix();

			// Each neighbor's factor is its distance to the opposite corner, minus the move length
			// times the y value CropPoint.angle gave for the other side, over that distance. For a
			// distance of 100 and an amount of 10 the factor is 0.9, so the neighbor ends at 90%
			// of its distance from the opposite corner.
			float xScale = (oppToAdjacentSide - yMGPercentage)/oppToAdjacentSide;
			matrix.setScale(xScale, xScale, oppositeCorner.x, oppositeCorner.y);  
			neighborCornerNextNext = neighborCornerNext.transform(matrix);

			matrix.reset();

			float yScale = (oppToAjacentOtherSide - xMGPercentage)/oppToAjacentOtherSide;
			matrix.setScale(yScale, yScale, oppositeCorner.x, oppositeCorner.y);
			neighborCornerFormerNext = neighborCornerFormer.transform(matrix);

			// In this mode the center is the midpoint of the new diagonal, not a transformed
			// point.
			centerNext = CropPoint.midpoint(oppositeCorner, nextPosition); 

		} else {
			// Locked ratio: the move's part along the diagonal, via CropPoint.angle, changes the
			// diagonal's length, and the corners and the center are all scaled by one factor about
			// the opposite corner, which keeps the proportions.
			CropPoint currentPositionTemp = new CropPoint(dragCorner);
			CropPoint movePoint = new CropPoint(xMove, yMove);

			CropPoint temp = new CropPoint(dragCorner.x - oppositeCorner.x, dragCorner.y - oppositeCorner.y);		
			CropPoint p2 = new CropPoint();
			currentPositionTemp.offset(xMove, yMove);
			p2 = CropPoint.angle(temp, movePoint, p2);

			float old = CropPoint.distance(dragCorner, oppositeCorner);
			float d = CropPoint.distance(dragCorner, currentPositionTemp);  
			float per = p2.y*d;
			float newLength = old+per;
			// For a diagonal of 200 and a gain of 20 the factor is 220 / 200 = 1.1.
			float percentage = newLength/old; 

			matrix = new Matrix(); 
			matrix.postScale(percentage, percentage, oppositeCorner.x, oppositeCorner.y);
			nextPosition = dragCorner.transform(matrix);
			neighborCornerNextNext = neighborCornerNext.transform(matrix);
			neighborCornerFormerNext = neighborCornerFormer.transform(matrix);
			centerNext = centerPosition.transform(matrix);

		}

		// The new positions are kept only if the dragged corner and both neighbors lie inside the
		// image at the tolerance of 20 used throughout; otherwise nothing changes. The opposite
		// corner is not checked because it does not move.
		if(getGroundImage().isPointInside(nextPosition, 20) && 
				getGroundImage().isPointInside(neighborCornerFormerNext, 20) && 
				getGroundImage().isPointInside(neighborCornerNextNext, 20)){

			dragCorner.set(nextPosition);
			neighborCornerFormer.set(neighborCornerFormerNext);
			neighborCornerNext.set(neighborCornerNextNext);	
			centerPosition.set(centerNext);	
		}

		// If the moved box fails CropHandles.isLargeEnough, the saved corners and center are put back,
		// so a drag that makes the box invalid leaves it where it was before this move.
		if(!CropHandles.isLargeEnough(getScreenControl())){
			dragCorner.set(rollbackDragCorner);
			neighborCornerFormer.set(rollbackNextCorner);
			neighborCornerNext.set(rollbackfFormerCorner);	
			centerPosition.set(rollbackCenter);			
		}
		// Always returns true; onTouch ignores the result.
		return true;
	}

	/**
	 * Moves all five points by the offset as one unit, or leaves them all unchanged if any shifted
	 * copy falls outside the image.
	 */
	private void moveHandlesIfInside(float deltaX, float deltaY) {
		// This local array hides the handles field; it holds shifted copies so the shared points
		// are written only after every check passes.
		CropPoint[] handles = new CropPoint[5];
		for (int ix = 0 ; ix < handles.length ; ix++) {
			handles[ix] = new CropPoint(); 
			handles[ix].set(CropHandles.points[ix]);
			handles[ix].offset(deltaX, deltaY);
		}

		for (int ix = 0 ; ix < CropHandles.points.length ; ix++) {
			if (!getGroundImage().isPointInside(handles[ix], 20)) {
				for (int ix2 = 0 ; ix2 < handles.length ; ix2++) {
					handles[ix2] = null;
				}
				return;
			}
		}
		for (int ix = 0 ; ix < CropHandles.points.length ; ix++) {
			CropHandles.points[ix].set(handles[ix]);
		}
		for (int ix = 0 ; ix < handles.length ; ix++) {
			handles[ix] = null;
		}
	}

	/**
	 * Clearing the field makes a repeated call do nothing and makes canUndo report false.
	 */
	private void removeCropBar() {
		if (cropBar != null) {
			removeMenuLayout(cropBar);
			cropBar = null;
		}
	}

	/**
	 * Places the default box inside the image as shown on screen, then moves the handle views to
	 * it.
	 */
	private void resetHandles() {

		float w = getGroundImage().bitmapWidth;
		float h = getGroundImage().bitmapHeight;
		// The bitmap corners are mapped through the image matrix into screen space; averaging
		// paired coordinates below turns the four mapped corners into one axis-aligned box.
		CropPoint topleftCorner = new CropPoint(0,0).transform(getGroundImage().getMatrix());
		CropPoint bottomRightCorner = new CropPoint(w, h).transform(getGroundImage().getMatrix());
		CropPoint bottomLeftCorner = new CropPoint(0,h).transform(getGroundImage().getMatrix());
		CropPoint topRightCorner = new CropPoint(w,0).transform(getGroundImage().getMatrix());
		topleftCorner.x = (topleftCorner.x + bottomLeftCorner.x)/2f;
		topleftCorner.y = (topleftCorner.y + topRightCorner.y)/2f;
		bottomRightCorner.x = (bottomRightCorner.x + topRightCorner.x)/2f;
		bottomRightCorner.y = (bottomRightCorner.y + bottomLeftCorner.y)/2f;		

		// These become per-side insets. Free mode leaves 10% per side, so the box covers 80% of
		// each dimension; with a ratio the limiting dimension gets the 10% inset and the other is
		// centered. Example: 1000 by 800 at ratio 1 gives 800 > 1000 false, so the box is 640
		// square, inset 180 horizontally and 80 vertically.
		float spaceX = bottomRightCorner.x - topleftCorner.x;
		float spaceY = bottomRightCorner.y - topleftCorner.y;
		float spaceNew = 0f;
		float sizeNew = 0f;

		if (aspectRatio != 0) {
			if (spaceY*aspectRatio>spaceX) {
				spaceNew = 0.1f * spaceX;
				sizeNew = spaceX*0.8f/aspectRatio;
				spaceY = (spaceY - sizeNew)/2f;
				spaceX = spaceNew;
			} else {
				spaceNew = 0.1f * spaceY;
				sizeNew = spaceY * 0.8f * aspectRatio;
				spaceX = (spaceX - sizeNew)/2f;
				spaceY = spaceNew;
			}
		} else {
			spaceX *=0.1f;
			spaceY *=0.1f;
		}

		// Written clockwise from top-left, the order applyCornerDrag relies on.
		CropHandles.points[0].set(topleftCorner.x+spaceX, topleftCorner.y+spaceY);
		CropHandles.points[2].set(bottomRightCorner.x-spaceX, bottomRightCorner.y-spaceY);

		CropHandles.points[1].set(bottomRightCorner.x-spaceX, topleftCorner.y+spaceY);
		CropHandles.points[3].set(topleftCorner.x+spaceX, bottomRightCorner.y-spaceY);

		CropHandles.points[4].set(CropPoint.midpoint(CropHandles.points[0], CropHandles.points[2]));
		// Half the handle bitmap width, so each view is centered on its point.
		CropHandles.setHalfSize(handles[0].bitmapWidth/2);

		applyHandles();
	}

	/**
	 * Needs handles and overlay set, as perform arranges before calling resetHandles; the loop
	 * runs over handles.length, so each handle index needs a point.
	 */
	private void applyHandles() {
		for (int ix = 0 ; ix < handles.length ; ix++) {
			handles[ix].moveImage(CropHandles.points[ix].x - CropHandles.getHalfSize(), CropHandles.points[ix].y - CropHandles.getHalfSize());
		}
		overlay.invalidate();
		getGroundImage().refreshView();
	}

	/**
	 * Called by the crop bar when a ratio is chosen. When proportion is true the current
	 * aspectRatio is kept and only the box is reset. A freshly reset box has nothing to undo, so
	 * the undo control is disabled.
	 */
	@Override
	public void applyScale(float ratio, boolean proportion){
		if(!proportion)
			aspectRatio = ratio;
		resetHandles();
		cropBar.setControlState(R.id.cropbar_undo, false);
		overlay.setEditor(getScreenControl());
	}

	public boolean isMenuOpen() {
		return cropBar.isScalePanelVisible();
	}

	public void closeMenu() {
		cropBar.hideScalePanel();
	}

	/**
	 * Undo availability is the enabled state of the crop bar's undo control, which every
	 * touch-down enables and applyScale disables.
	 */
	public boolean canUndo() {
		return cropBar != null && cropBar.findViewById(R.id.cropbar_undo).isEnabled();
	}

	public void refreshCropBar() {
		if (cropBar != null)
			cropBar.setPreviewMode(false);
	}
	/**
	 * Discards the crop: the ground image view is made visible and becomes the container's only
	 * child, and the overlay and crop bar are removed.
	 */
	@Override 
	public boolean onCancel() {

		if (!(getGroundImage().getImageView().getVisibility() == View.VISIBLE)) {
			getGroundImage().getImageView().setVisibility(View.VISIBLE); 
		}
		if (overlay != null) {
			overlay.clearHandles();
			overlay = null; 
		}
		getScreenControl().getContainer().removeAllViews(); 
		getScreenControl().getContainer().addView(getGroundImage().getImageView()); 

		removeCropBar();

		return true;
	}

	@Override
	public boolean onOk() {

		// With the ground image visible the crop is rendered from it; otherwise a copy of the
		// preview view's bitmap is used.
		if (getGroundImage().getImageView().getVisibility() == View.VISIBLE) {
			try {
				try { 
					// A failed render is printed and the teardown below still runs, so crop mode
					// ends with the image unchanged.
					Bitmap bitmap = getScreenControl().renderCroppedBitmap(); 
					getGroundImage().setBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (overlay != null) {
					overlay.clearHandles();
					overlay = null; 
				}
				getScreenControl().getContainer().removeAllViews(); 
				getScreenControl().getContainer().addView(getGroundImage().getImageView()); 
				for (int ix = 0 ; ix < handles.length ; ix++) {
					handles[ix] = null;
				}
				handles = null; 
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) { 
				e.printStackTrace(); 
			}
		} else {	
			Bitmap bitmap = Bitmap.createBitmap(getScreenControl().getPreviewView().getBitmap()); 
			getGroundImage().setBitmap(bitmap);

			if (overlay != null) {
				overlay.clearHandles();
				overlay = null; 
			}
			getScreenControl().getContainer().removeAllViews(); 
			getScreenControl().getCropView().getImageView().setVisibility(View.VISIBLE);
			getScreenControl().getContainer().addView(getGroundImage().getImageView());  
			for (int ix = 0 ; ix < handles.length ; ix++) {
				handles[ix] = null;
			}
			handles = null; 
		}

		removeCropBar();

		// The constructor sets this flag to true, so the dispatcher is re-enabled unless other
		// code cleared it.
		if (mShouldDetectFace) {
			getScreenControl().getTouchDispatcher().setEnabled(true);
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// The tracker is fed first so the action, pointer count and coordinates all come from this
		// event.
		touchTracker.track(event); 
		int action = touchTracker.getAction(); 
		int pointer = touchTracker.getPointerCount(); 
		boolean consumed = true; 
		switch(action & MotionEvent.ACTION_MASK) { 
		// Lifting restores the pressed handle's normal bitmap and ends the gesture; returning
		// false leaves the event unconsumed.
		case MotionEvent.ACTION_UP: { 
			if (dragMode == topLeftHandle) {
				setHandleBitmap(0, false);
			} else if (dragMode == topRightHandle) {
				setHandleBitmap(1, false);
			} else if (dragMode == bottomRightHandle) {
				setHandleBitmap(2, false);
			} else if (dragMode == bottomLeftHandle) {
				setHandleBitmap(3, false);	
			}		
			dragMode = noSelection;
			consumed = false;
			break; 
		}
		case MotionEvent.ACTION_MOVE: { 

			// Two-finger mode rotates and scales by the change since the previous event, both
			// about the center point. Example: spacing 120 after 100 gives a scale of 1.2.
			if (dragMode == 10) { 
				firstPrevPoint.set(touchTracker.getX(0), touchTracker.getY(0)); 
				secondPrevPoint.set(touchTracker.getX(1), touchTracker.getY(1));
				Matrix m = new Matrix();

				currentAngle = TouchGeometry.rotation(touchTracker);
				currentScale = TouchGeometry.spacing(touchTracker);
				float scalet =  (float)(currentScale/lastScale);
				m.postRotate((float)(currentAngle - lastAngle), CropHandles.points[4].x, CropHandles.points[4].y); 

				m.postScale(scalet, scalet, CropHandles.points[4].x, CropHandles.points[4].y);

				for(int i = 0; i< CropHandles.points.length; i++){
					CropHandles.points[i] = CropHandles.points[i].transform(m);
				}

				// A box that is too small, or any point outside the image, sends all points back
				// through the inverse of m.
				if (CropHandles.isLargeEnough(getScreenControl())) { 
					for(int i=0; i<CropHandles.points.length; i++){
						if(!getGroundImage().isPointInside(CropHandles.points[i], 20)){

							for(int j = 0; j< CropHandles.points.length; j++){
								CropHandles.points[j] = CropHandles.points[j].transformInverse(m);
							} 
						}
					} 
				} else {			
					for(int i = 0; i< CropHandles.points.length; i++){
						CropHandles.points[i] = CropHandles.points[i].transformInverse(m); 
					}

				}
				// Baselines advance even when the change was rejected, so the rejected part is not
				// applied again on the next move.
				lastAngle = currentAngle;
				lastScale = currentScale; 

				applyHandles();
			} else if (dragMode == 5) { 
				// Moves by the offset since the last event; downPoint then takes the new position
				// so offsets never add up twice.
				movePoint.set(touchTracker.getX(0), touchTracker.getY(0)); 
				moveCropBox(movePoint.x - downPoint.x, movePoint.y - downPoint.y); 
				downPoint.set(movePoint); 
				applyHandles();
			} else if (dragMode == topLeftHandle || dragMode == topRightHandle || 
					dragMode == bottomRightHandle || dragMode == bottomLeftHandle) { 
				 
				movePoint.set(touchTracker.getX(0), touchTracker.getY(0));
				// An unchanged position leaves the switch at once, skipping both the drag and the
				// redraw.
				if (movePoint.x == downPoint.x && movePoint.y == downPoint.y) break; 
				applyCornerDrag(downPoint, movePoint);
				downPoint.set(movePoint);
				applyHandles();
			}									
			break;
		}
		case MotionEvent.ACTION_DOWN:			

			// Any handle still showing the pressed bitmap from an earlier gesture is reset first.
			if (dragMode == topLeftHandle) {
				setHandleBitmap(0, false);
			} else if (dragMode == topRightHandle) {
				setHandleBitmap(1, false);
			} else if (dragMode == bottomRightHandle) {
				setHandleBitmap(2, false);
			} else if (dragMode == bottomLeftHandle) {
				setHandleBitmap(3, false);	
			}				

			if (pointer == 1) { 
				downPoint.set(touchTracker.getX(0), touchTracker.getY(0)); 
				movePoint.set(touchTracker.getX(0), touchTracker.getY(0));
				// Hit tests run in the order 1, 3, 0, 2 at tolerance 20, so where handles overlap
				// the first match wins; a touch on no handle moves the whole box.
				if (handles[1].isPointInside(downPoint, 20)) {
					dragMode = topRightHandle;
					setHandleBitmap(1, true);
				} else if (handles[3].isPointInside(downPoint, 20)) {
					dragMode = bottomLeftHandle;
					setHandleBitmap(3, true);
				} else if (handles[0].isPointInside(downPoint, 20)) {
					dragMode = topLeftHandle;
					setHandleBitmap(0, true);
				} else if (handles[2].isPointInside(downPoint, 20)) {
					dragMode = bottomRightHandle;
					setHandleBitmap(2, true);
				} else { 
					dragMode = 5;
				}
			} else if (pointer == 2) {
				// The starting angle and spacing become the baselines for the first two-finger
				// move.
				dragMode = 10;
				firstDownPoint.set(touchTracker.getX(0), touchTracker.getY(0)); 
				firstPrevPoint.set(touchTracker.getX(0), touchTracker.getY(0));
				secondDownPoint.set(touchTracker.getX(1), touchTracker.getY(1));
				secondPrevPoint.set(touchTracker.getX(1), touchTracker.getY(1));
				lastAngle = TouchGeometry.rotation(touchTracker);
				lastScale = TouchGeometry.spacing(touchTracker);
			} 
			// Every touch-down enables undo, even one that then changes nothing.
			cropBar.setControlState(R.id.cropbar_undo, true);
			break;
		// Other actions end the gesture without consuming the event.
		default:
			dragMode = noSelection; 
			consumed = false; 
			break;
		}
		return  consumed;
	}

	/**
	 * Enters crop mode. Pan and zoom on the ground image are turned off so its touches reach
	 * onTouch. The overlay and handles must exist before resetHandles, which reads handles[0] and
	 * redraws the overlay.
	 */
	@Override
	public void perform(){
		getGroundImage().resetImageView();
		getGroundImage().setTranslateEnabled(Boolean.valueOf(false));
		getGroundImage().setScaleEnabled(Boolean.valueOf(false));

		cropBar = new CropBarView(getLayoutController().getActivity(), null);
		cropBar.setScreenControl(getScreenControl());
		this.addMenuLayout(cropBar); 
		cropBar.initControls(); 
		cropBar.setVisibility(View.VISIBLE); 
		cropBar.setCropScaleChangedListener(this);

		overlay = getScreenControl().showBottomOverlay();
		handles = getScreenControl().createHandles(); 
		CropHandles.setHalfSize(handles[0].bitmapWidth/2);
		getGroundImage().getImageView().setOnTouchListener(this); 
		resetHandles(); 
	}
}
