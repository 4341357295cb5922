/*
 * Base for brush-driven local edits on the ground image; subclasses set radius bounds, resources
 * and modes, and receive strokes through onPoint and onTwoPoints. perform keeps a copy of the
 * starting bitmap and swaps in a preview copy. It builds a strength slider, an undo/redo bar, a
 * brush mask view and a magnifier panel, and pushes the starting bitmap as the first undo step.
 * onTouch shows the original while the compare label is held, and turns touches on the image into
 * one-finger strokes or two-finger gestures through a single path tracker. onOk and onCancel
 * remove the added views; only onCancel restores the starting bitmap.
 */
package com.torvevan.modfuts.effectlib;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.crop.AlphaPaint;
import com.torvevan.modfuts.crop.BaseDegreeLayout;
import com.torvevan.modfuts.crop.BeautifyMenu;
import com.torvevan.modfuts.crop.BrushOverlay;
import com.torvevan.modfuts.crop.CropEditor;
import com.torvevan.modfuts.crop.CropPoint;
import com.torvevan.modfuts.crop.CropSnapshot;
import com.torvevan.modfuts.crop.DefaultTouchTracker;
import com.torvevan.modfuts.crop.DegreeBarController;
import com.torvevan.modfuts.crop.DegreeBarLayout;
import com.torvevan.modfuts.crop.EditorPanel;
import com.torvevan.modfuts.crop.TouchTracker;
import com.torvevan.modfuts.crop.ToastUtil;
import com.torvevan.modfuts.crop.UndoRedoBar;
import com.torvevan.modfuts.dialog.ClickGuard;

public abstract class PartialEffect extends BaseEffect implements View.OnClickListener, View.OnTouchListener,
        UndoRedoBar.OnUndoRedoListener, DegreeBarController.DegreeBarListener {

    protected String tag = "PartialEffect";

    protected View compareTextView;
    
    protected boolean showTipOnce;
    
    protected SharedPreferences prefs;
    
    protected String prefKey;
    
    protected int labelRes;
    
    protected int titleRes;
    
    protected BrushOverlay brushView = null;
    
    protected Bitmap originalBitmap;
    protected View menuLayout;
    protected boolean applied;
    protected Bitmap previewBitmap;
    protected UndoRedoBar undoRedo;
    protected DegreeBarLayout degreeBar;

    /**
     * When true, moves do not call onPoint and commitResult pushes nothing. A finished smear
     * stroke goes to onTwoPoints with the mask view's start and mid points instead. The flag is
     * also passed to addMaskView.
     */
    protected boolean fixedMode = false;
    
    /**
     * When true, lifting off the compare label leaves the original bitmap on screen instead of
     * putting the preview back.
     */
    protected boolean restoreOnRelease = false;
    
    /**
     * When true, a touch-down does not start dragging, so moves in that stroke draw nothing.
     */
    protected boolean multiTouch = false;

    protected Button actionButton = null;

    protected int iconRes = 0;
    protected int strokeRes = 0;
    protected int tipRes = 0;
    protected int distinctRes = 0;

    protected boolean enabledFlag = true;
    protected boolean showTip = true;

    /**
     * Slider snap points; stopUpdate rounds any release position to one of these.
     */
    protected final int stepZero = 0;
    protected final int stepQuarter = 25;
    protected final int stepHalf = 50;
    protected final int stepThreeQuarter = 75;
    protected final int stepFull = 100;

    /**
     * Shared by the compare label and the image, so its pointer count and action always describe
     * the latest event from either view.
     */
    protected TouchTracker pathTracker = new DefaultTouchTracker();

    private boolean firstTouch = true;
    
    // 涂抹模式为0, 提拉模式为1, 双指模式为2
    protected int gestureMode = 0;
    
    protected CropPoint anchorPoint = null;
    
    /**
     * Set on a one-finger touch-down and cleared when a stroke or two-finger gesture ends; moves
     * draw only while it is set.
     */
    protected boolean dragging = false;
    
    /**
     * Set by a two-finger gesture so that the next one-finger release does not close a smear
     * stroke; cleared on the next touch-down.
     */
    protected boolean finished = false;
    
    protected int touchCount = 0;
    
    protected GestureDetector gestureDetector = null;
    
    /**
     * Slider progress from 0 to 100, starting at the quarter step; it becomes a radius through
     * progressToRadius.
     */
    protected int progress = stepQuarter;

    protected int radius = 10;
    /**
     * The brush and the magnifier both receive radius times radiusScale, truncated to int.
     */
    protected float radiusScale = 1.0f;
    protected int radiusMid = 10;
    protected int radiusMax = 20;
    protected int radiusMin = 5;

    public PartialEffect(EditorPanel editor) {
        super(editor);
    }
    
    /**
     * maps slider progress (0-100) to wand radius,
     * interpolating between min, mid, and max dimension values
     */
    protected int progressToRadius(int progress) {
        if (progress == stepHalf) {
            return radiusMid;
        }
        // Two straight lines meet at the midpoint: 0 gives radiusMin, 50 gives radiusMid and 100
        // gives radiusMax. With min 5, mid 10 and max 20, progress 75 gives slope 0.2 and offset
        // 0, so 15. Progress 25 gives 5 + 0.1 * 25 = 7.5, truncated to 7.
        float slope, offset;
        if (progress > stepHalf) {
            slope = (float) (radiusMax - radiusMid) / 50f;
            offset = radiusMid * 2 - radiusMax;
        } else {
            slope = (float) (radiusMid - radiusMin) / 50f;
            offset = radiusMin;
        }
        return (int) (offset + slope * progress);
    }

    protected void initViews() {

        menuLayout = new BeautifyMenu(getLayoutController().getActivity(), null);
        addMenuLayout(menuLayout);

        ((BeautifyMenu)menuLayout).setBeautifyLabel(labelRes);
        ((BeautifyMenu)menuLayout).setSeekbarType(false);
        menuLayout.setVisibility(View.VISIBLE);
        ((BeautifyMenu)menuLayout).getButton().setVisibility(View.VISIBLE);
        degreeBar = ((BeautifyMenu)menuLayout).getDegreeLayout();
        // The slider starts at the current progress, so subclasses that restore a saved value must
        // set progress before super.perform.
        new DegreeBarController((BaseDegreeLayout)menuLayout, this, progress, true);
        actionButton = ((BeautifyMenu)menuLayout).getButton();
        actionButton.setOnClickListener(this);
        
        undoRedo = new UndoRedoBar(getLayoutController().getActivity(), null);
        getLayoutController().addUndoRedoView(undoRedo);
        undoRedo.setOnUndoRedoListener(this);
        undoRedo.setVisibility(View.VISIBLE);
        // Both undo and redo start disabled.
        undoRedo.updateButtons(false, false);

        getGroundImage().getImageView().setOnTouchListener(this);

        // brushView exists only from here on, which perform relies on when it sets the radius
        // after initViews.
        brushView = getScreenControl().addMaskView(fixedMode);

        compareTextView = menuLayout.findViewById(R.id.layout_compare_text);
        compareTextView.setVisibility(View.VISIBLE);
        // The compare label shares onTouch with the image; onTouch tells them apart by view id.
        compareTextView.setOnTouchListener(this);
    }
    
    protected void onPath(Path path, AlphaPaint paint) {
    	
    }

    protected void onPoint(CropPoint point) {
        /* override me */
    }
    
    protected void onTwoPoints(CropPoint p0, CropPoint p1) {
        /* override me */
    }
    
    private boolean drawingEnabled = false;

    public void setDrawingEnabled(boolean drawingEnabled) {
    	this.drawingEnabled = drawingEnabled;
    }

    /**
     * 恢复比较
     */
    protected void resetCompare() {
        compareTextView.setPressed(false);
        if (!restoreOnRelease) {
            getScreenControl().replaceBaseBitmap(previewBitmap);
        }
        // Restores the effect's own title after the compare press switched it to the original
        // image's title.
        getLayoutController().setTitleFromRes(titleRes);

    }

    /**
     * 显示手指点位置
     */
    protected void showPoint(CropPoint point) {
        if (brushView == null || point == null)
            return;
        if (getScreenControl() == null || getScreenControl().getCropView() == null)
            return;

        brushView.setMidPoint(point);
        brushView.setVisibility(View.VISIBLE);
    }

    /**
     * 提交效果结果
     */
    protected void commitResult() {
        // Each finished stroke pushes the current ground bitmap as a new undo step; fixed mode
        // pushes none.
        if (!fixedMode)
            getLayoutController().getOverlayController().push(getGroundImage().getBitmap(), false);
    }

    private ZoomPanel zoomPanel = null;
    /**
     * 放大镜显示开始
     * @param point 中心坐标
     */
    protected void drawAt(CropPoint point) {
        // Does nothing until setDrawingEnabled(true) has been called and perform has created
        // zoomPanel.
        if (!drawingEnabled) return;
        if (point == null) return;
        if (getGroundImage() == null) return;
        // The magnifier gets the touch point mapped back through the inverse of the ground image's
        // matrix, plus the raw screen point.
        CropPoint p1 = point.transformInverse(getGroundImage().getMatrix());
        if (zoomPanel != null) {
            zoomPanel.updateZoom((int) p1.x, (int) p1.y, getGroundImage().getMatrix(), point);
        }
    }

    protected void hideBrush() {
        if (brushView != null) {
            brushView.setVisibility(View.GONE);
            brushView.resetPath();
        }
    }

    protected void hideOverlay() {
        if (zoomPanel != null) {
            zoomPanel.hideFrames();
        }
    }

    @Override
    public boolean onCancel() {
    	
    	// brushView is nulled either way, so a repeated cancel does not remove the mask view
    	// twice.
    	if (brushView != null)
    		getScreenControl().removeMaskView();
    	brushView = null;

        // 可恢复到进入时的状态
        if (getGroundImage() != null) {
        	// Putting back originalBitmap drops every stroke of this session, and resetting the
        	// overlay controller drops its undo steps.
        	getGroundImage().setBitmap(originalBitmap);
        }
                
        getLayoutController().getOverlayController().reset();

        if (menuLayout != null)
            removeMenuLayout(menuLayout);

        if (undoRedo != null) {
        	getLayoutController().removeUndoRedoView(undoRedo);
        	undoRedo.setOnUndoRedoListener(null);
        	undoRedo = null;
        }
        
    	hideOverlay();
    	
        return true;
    }

    @Override
    public void onClick(View v) {
        if (!ClickGuard.isRapidTap()) {
            ToastUtil.showTop(R.string.double_finger_move_tips);
        }
    }

    @Override
    public boolean onOk() {
    	
    	// Nothing is torn down until the image has been touched; until then a prompt is shown and
    	// false is returned.
    	if (applied) {
    	
        	if (brushView != null)
        		getScreenControl().removeMaskView();
        	brushView = null;
        	
        	getLayoutController().getOverlayController().reset();
        	
            if (menuLayout != null)
                removeMenuLayout(menuLayout);

            if (undoRedo != null) {
            	getLayoutController().removeUndoRedoView(undoRedo);
            	undoRedo.setOnUndoRedoListener(null);
            	undoRedo = null;
            }
            
    	} else {
    		ToastUtil.showShort(R.string.operate_confirm);
    	}
    	
    	hideOverlay();
    	
    	return applied;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = true;
        // Touches on the compare label only swap bitmaps; every other view id is stroke handling.
        switch (v.getId()) {
            case R.id.layout_compare_text:
            	pathTracker.track(event);
            	
            	int action = pathTracker.getAction();
            	touchCount = pathTracker.getPointerCount();
                
                if (touchCount == 1) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        // 手指按下，恢复原始图片
                        compareTextView.setPressed(true);
                        getScreenControl().hideAllItems();
                        if (getScreenControl().cropFrame != null) {
                            getScreenControl().cropFrame.resetSelection();
                        }
                        
                        // The current screen bitmap is saved into previewBitmap first, so that
                        // resetCompare can put back exactly what was showing.
                        previewBitmap = getScreenControl().getCurrentBitmap();

                        getScreenControl().replaceBaseBitmap(originalBitmap);

                        getLayoutController().setTitleFromRes(R.string.yuan_tu);
                    } else if (action == MotionEvent.ACTION_UP) {
                        // 手指抬起，还原效果
                        resetCompare();
                    }
                }
                break;
            default:      
            	ToastUtil.cancelTopToast();

                // Any touch on the image hides the top tip and marks the effect as applied, even
                // if the gesture detector then consumes it.
                applied = true;
            	
            	// Assigned in perform before initViews registers this listener, so it is set here;
            	// events it consumes never reach the path tracker.
            	if (gestureDetector.onTouchEvent(event)) {
                	break;
            	}

                pathTracker.track(event);

                touchCount = pathTracker.getPointerCount();
                
                action = pathTracker.getAction();
                
                // 通过多指判断手势操作
                if (touchCount == 1) {
                	
                	// 记录信息
                	if (action == MotionEvent.ACTION_DOWN) {
                		// The touch-down position is kept as the stroke's anchor, reusing one
                		// object across strokes; two-point mode measures from it on release.
                		if (anchorPoint == null)
                    		anchorPoint = new CropPoint(pathTracker.getX(0), pathTracker.getY(0));
                		else
                			anchorPoint.set(pathTracker.getX(0), pathTracker.getY(0));
                		dragging = true;
                    	finished = false;
                    	
                		if (multiTouch == true) {
		                    	dragging = false;
                    	}
                		
                		// With drawing enabled, the brush and magnifier appear at the touch-down
                		// point before any move.
                		if(drawingEnabled) {
                            CropPoint screenPoint = new CropPoint(anchorPoint);
    	                    showPoint(screenPoint);
    	                    
    	                    drawAt(screenPoint);
                		}
                		
                		break;
                	}

                	
                	// 绘制
                	if (gestureMode == 0) {
	                	CropPoint newPoint = new CropPoint(pathTracker.getX(0), pathTracker.getY(0));
	                    // Smear mode: each move while dragging sends the point, mapped through the
	                    // ground image's matrix, to onPoint; in fixed mode moves only show the
	                    // brush.
	                    if (drawingEnabled && dragging && action == MotionEvent.ACTION_MOVE && newPoint != null) {
	                    	showPoint(newPoint);
		                    
		                    drawAt(newPoint);
		                    
		                    if (!fixedMode)
		                    	onPoint(newPoint.transform(getGroundImage().getMatrix()));
	                    } else if (action ==  MotionEvent.ACTION_UP && !finished) {
		                    // Release ends the stroke unless a two-finger gesture already did.
		                    // Non-fixed mode sends the last point to onPoint; fixed mode sends the
		                    // mask view's start and mid points to onTwoPoints.
		                    hideBrush();
		                    hideOverlay();
	                        if (!fixedMode && drawingEnabled)
	                        	onPoint(newPoint.transform(getGroundImage().getMatrix()));
	                        else if (drawingEnabled && brushView!= null && brushView.startPoint != null && brushView.midPoint != null) {
	                        	onTwoPoints(brushView.startPoint, brushView.midPoint);
	                        }
	                        dragging = false;
	                    }
                	} else if (gestureMode == 1) {
                		// 提拉
                		CropPoint newPoint = new CropPoint(pathTracker.getX(0), pathTracker.getY(0));
                		// Pull mode: moves only show the brush, and the effect is applied once on
                		// release and then committed as an undo step.
                		if (drawingEnabled && action == MotionEvent.ACTION_MOVE && !finished && dragging) {
                			showPoint(newPoint);
                			
                			drawAt(newPoint);
                		}
                		if (drawingEnabled && dragging && action ==  MotionEvent.ACTION_UP) {
                			showPoint(newPoint);
                			
                			drawAt(newPoint);
                			
                			onPoint(newPoint.transform(getGroundImage().getMatrix()));
                			dragging = false;
                			
                			commitResult();
                			hideBrush();
                			hideOverlay();
                			break;
                		}
                	} else if (gestureMode == 2) {
                		// 双指
                		CropPoint newPoint = new CropPoint(pathTracker.getX(0), pathTracker.getY(0));
                		
                		// Two-point mode: the brush follows the finger, and release passes the
                		// anchor and the release point, both mapped through the matrix, to
                		// onTwoPoints.
                		if (drawingEnabled) {
                			showPoint(newPoint);
                			
                			drawAt(newPoint);
                		}
                		if (dragging && action ==  MotionEvent.ACTION_UP && drawingEnabled && getGroundImage() != null) {
                			hideBrush();
                			hideOverlay();
                			onTwoPoints(anchorPoint.transform(getGroundImage().getMatrix()), newPoint.transform(getGroundImage().getMatrix()));
                			
                			// A release exactly on the anchor reports the event as unhandled and
                			// leaves dragging set, after onTwoPoints has already received two
                			// equal points.
                			if (anchorPoint.x == newPoint.x && anchorPoint.y == newPoint.y) {
                			    handled = false;
                			    break;
                			}
                			
                			dragging = false;
                			break;
                		}
                	}

                	// Reached on release in smear mode, and in the other modes when their own
                	// release branch did not break out.
                	if (action == MotionEvent.ACTION_UP) {
                		if (drawingEnabled) {
                			hideBrush();
                			hideOverlay();
                			commitResult();
                		}
                	}
                } else {
                	// With two or more fingers the stroke is abandoned, and the first two pointers
                	// go to the screen control as one snapshot, flagged when the action is a
                	// release.
                	hideBrush();
                	hideOverlay();
                	
                	// 双指模式
					CropPoint p1 = new CropPoint(pathTracker.getX(0), pathTracker.getY(0));
					CropPoint p2 = new CropPoint(pathTracker.getX(1), pathTracker.getY(1));

					CropSnapshot snapshot =
							new CropSnapshot(2, p1, p2, pathTracker.getAction() == MotionEvent.ACTION_UP);
					getScreenControl().handleTouchEvent(snapshot);
		        
					dragging = false;
                	// Keeps the next one-finger release from closing a smear stroke that the
                	// second finger interrupted.
                	finished = true;
                }
        }
        
        return handled;
    }

    @Override
    public void perform() {
        // Hook that subclasses override.
        setNewStateBack();
        getGroundImage().resetImageView();
        // Taken before initViews, which starts routing image touches to onTouch, where the
        // detector is used.
        gestureDetector = getScreenControl().getGestureDetector();

        initViews();

        try {
            // Two separate copies: originalBitmap stays as the starting point for compare and
            // cancel, and previewBitmap becomes the screen's base bitmap. On out of memory, both
            // keep their previous values.
            originalBitmap = Bitmap.createBitmap(getScreenControl().getCurrentBitmap());
            previewBitmap = Bitmap.createBitmap(getScreenControl().getCurrentBitmap());
            getScreenControl().replaceBaseBitmap(previewBitmap);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        
        boolean displayTip = true;
        
        // With showTipOnce, the first run shows the tip centred and records prefKey, and
        // displayTip stays false so the top tip is skipped. Later runs read true and show the top
        // tip instead.
        if (showTipOnce) {
        	prefs = PreferenceManager.getDefaultSharedPreferences(getLayoutController().getActivity());
            displayTip = prefs.getBoolean(prefKey, false);
            if (!displayTip) {
            	ToastUtil.showCenter(tipRes);
            	prefs.edit().putBoolean(prefKey, true).commit();
            }
        }
        
        if (tipRes != 0 && showTip && displayTip) {
        	ToastUtil.showTop(tipRes);
        }
        

        // Reset on every entry, so onOk returns false until the image is touched again.
        applied = false;
        multiTouch = false;

        // Must stay after initViews, which creates brushView.
        radius = progressToRadius(progress);
        brushView.setRadius((int) (radius * radiusScale));

        zoomPanel = new ZoomPanel(getLayoutController().getActivity(), getScreenControl());
        zoomPanel.setVisible(true);
        
        zoomPanel.setLocked(true);

        zoomPanel.setBrushOverlay(brushView);

        zoomPanel.setBrushRadius((int) (radius * radiusScale));

        // The starting bitmap is the first undo step, pushed even in fixed mode, where
        // commitResult adds none.
        getLayoutController().getOverlayController().push(getGroundImage().getBitmap(), false);

    }

    @Override
    public void redo() {
    	getLayoutController().getOverlayController().redoStep();
    }

    @Override
    public void stopUpdate(int val, boolean internal) {
        progress = val;
        // Release snaps to a quarter step: below 13 gives 0, 13 to 36 give 25, 37 to 61 give 50,
        // 62 to 86 give 75, and 87 or more give 100. For example, 40 becomes 50.
        if (progress < 13) {
            progress = stepZero;
        } else if (progress >= 13 && progress < 37) {
            progress = stepQuarter;
        } else if (progress >= 37 & progress < 62) {
            progress = stepHalf;
        } else if (progress >= 62 && progress < 87) {
            progress = stepThreeQuarter;
        } else {
            progress = stepFull;
        }

        // The slider is moved only when snapping changed the value.
        if(val != progress) {
            degreeBar.getSeekBar().setProgress(progress);
        }
        radius = progressToRadius(progress);
        if (brushView != null) {
            brushView.setRadius((int) (radius * radiusScale));
        }

        if (zoomPanel != null) {
            zoomPanel.setBrushRadius((int) (radius * radiusScale));
        }
        
        // The brush shown by update during dragging is hidden again on release.
        hideBrush();
        
    }

    @Override
    public void undo() {
    	getLayoutController().getOverlayController().undoStep();
    }

    
    @Override
    public void update(int val) {
        // Dragging uses the raw value, so the radius changes smoothly and snaps only on release.
        radius = progressToRadius(val);
        
        if (brushView != null) {
            brushView.setRadius((int) (radius * radiusScale));
            
            if (zoomPanel != null) {
                zoomPanel.setBrushRadius((int) (radius * radiusScale));
            }
            
            // The preview brush is drawn at the screen centre, raised by the title bar height.
            CropPoint point = new CropPoint(CropEditor.screenWidth / 2, 
            		CropEditor.screenHeight / 2 -
            		getLayoutController().getActivity().getResources().getDimension(R.dimen.title_bar_height));
            
            showPoint(point);
        }
    }
}
