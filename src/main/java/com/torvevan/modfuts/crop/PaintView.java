/*
 * Paint layer over the editor's crop image, drawn into a transparent bitmap the same pixel size as
 * that image. Single-finger touches that the edit session's gesture detector does not consume are
 * mapped into image coordinates and fed to the current tool as the start, moves and end of a
 * stroke. Multi-finger touches end any open stroke and go to the edit session. setPenBrush builds
 * a tool from a brush type, switchToEraser and restorePreDrawState swap to an eraser and back, and
 * onBitmapReady points the canvas and the tool at a replacement bitmap.
 */
package com.torvevan.modfuts.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.torvevan.modfuts.R;

@SuppressLint({"AppCompatCustomView"})
public class PaintView extends ImageView implements View.OnTouchListener, BitmapCallback {
    private EditorPanel editorHost;
    public Bitmap bitmap;
    private Canvas canvas;
    // Tool that receives strokes; it is null until setPenBrush or switchToEraser sets one, and
    // every use checks for null.
    private BrushTool drawState;
    // Tool that was active before the eraser, kept so that restorePreDrawState can return to it.
    private BrushTool preDrawState;
    private ImageZoomController zoomController;
    protected TouchTracker touchTracker = new DefaultTouchTracker();
    // Last single-pointer touch in view coordinates; it is used to draw the cursor and to end the
    // stroke when a second finger lands.
    public CropPoint touchPoint = new CropPoint();
    // True from ACTION_DOWN until the stroke ends, so moves and ups without a started stroke are
    // ignored.
    public boolean drawing = false;
    public boolean showCircle = false;
    private int penWidth = 50;
    public Context context;
    // Set while the pointer count is not one, so that the cursor circle is not drawn.
    public boolean cursorHidden = false;
    private AlphaPaint cursorPaint = new AlphaPaint();
    private boolean preview;
    // Taken once from the edit session's current bitmap for brush type 10 and reused by later
    // selections.
    private Bitmap groundBaseBitmap = null;

    public PaintView(Context context, boolean preview, EditorPanel edit) {
        super(context);
        editorHost = edit;
        zoomController = edit.getEditSession().getCropView();
        setScaleType(ScaleType.MATRIX);
        this.context = context;
        this.preview = preview;
        // Because the layer has the crop image's pixel size, points mapped through the inverse
        // crop matrix land on matching pixels.
        this.bitmap = Bitmap.createBitmap(zoomController.getBitmap().getWidth(), zoomController.getBitmap().getHeight(),
                Bitmap.Config.ARGB_8888);
        setImageBitmap(this.bitmap);
        this.canvas = new Canvas(this.bitmap);

    }

    // Repeated calls keep the first non-eraser tool in preDrawState rather than replacing it with
    // an eraser.
    public void switchToEraser() {
        if (preview) {
            if (!(drawState instanceof EraserTool)) {
                preDrawState = drawState;
            }
            drawState = new EraserTool(canvas, this, this.bitmap, preview, editorHost.getOverlayController());
        } else {
            if (!(drawState instanceof EraserTool)) {
                preDrawState = drawState;
            }
            // Outside preview the eraser works on the edit session's mirror view canvas and bitmap
            // rather than this view's own.
            drawState = new EraserTool(editorHost.getEditSession().mirrorView.canvas, this,
                    editorHost.getEditSession().mirrorView.bitmap, preview, editorHost.getOverlayController());
        }
    }

    public void restorePreDrawState() {
        if (preDrawState != null) {
            drawState = preDrawState;
        }
    }

    // Rebinds the canvas and the current tool to the new bitmap so that later strokes draw into it
    // and not into the old one.
    @Override
    public void onBitmapReady(Bitmap bmp) {
        this.bitmap = bmp;
        setImageBitmap(this.bitmap);
        this.canvas.setBitmap(this.bitmap);
        if (drawState != null) {
            drawState.setBitmap(this.bitmap);
        }
        invalidate();
    }

    public void reset() {
    }

    public BrushTool getDrawState() {
        return this.drawState;
    }

    public Bitmap getGroundBaseBitmap() {
        return this.groundBaseBitmap;
    }

    public BrushTool getPreDrawState() {
        return this.preDrawState;
    }

    // Draws a cursor at the last touch: a translucent white disc (alpha 76 of 255) of radius
    // width/2 + 2 and an opaque white ring of radius width/2, with no cursor for frame-animation
    // brushes. For width 41, integer division gives radii 22 and 20, and the redraw square reaches
    // 44 pixels each way from the touch point.
    @Override
    protected void onDraw(Canvas viewCanvas) {
        super.onDraw(viewCanvas);
        if (!this.cursorHidden && this.showCircle && this.drawState != null) {
            if (!(this.drawState instanceof BitmapFrameAnimator)) {
                this.cursorPaint.setStyle(Paint.Style.FILL);
                this.cursorPaint.setColor(Color.argb(76, 255, 255, 255));
                viewCanvas.drawCircle(this.touchPoint.x, this.touchPoint.y, (float) (this.drawState.getStrokeWidth() / 2 + 2),
                        this.cursorPaint);
                this.cursorPaint.setStrokeWidth(
                        (float) this.context.getResources().getDimensionPixelSize(R.dimen.round_line_width));
                this.cursorPaint.setStyle(Paint.Style.STROKE);
                this.cursorPaint.setColor(Color.argb(255, 255, 255, 255));
                viewCanvas.drawCircle(this.touchPoint.x, this.touchPoint.y, (float) (this.drawState.getStrokeWidth() / 2),
                        this.cursorPaint);
                int size = 3 + this.drawState.getStrokeWidth();
                invalidate((int) this.touchPoint.x - size, (int) this.touchPoint.y - size,
                        (int) this.touchPoint.x + size, size + (int) this.touchPoint.y);
            }
        }
    }

    // Consumes every event. With one pointer, the edit session's gesture detector sees the event
    // first, and only events it leaves unconsumed become strokes, mapped from view to image
    // coordinates through the inverse of the crop view's matrix.
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        this.touchTracker.track(e);
        if (this.touchTracker.getPointerCount() == 1) {
            this.cursorHidden = false;
            if (!editorHost.getEditSession().getGestureDetector().onTouchEvent(e)) {
                this.touchTracker.track(e);
                if (this.touchTracker.getPointerCount() == 1) {
                    CropPoint pos = new CropPoint();
                    pos.x = this.touchTracker.getX();
                    pos.y = this.touchTracker.getY();
                    this.touchPoint = pos;
                    CropPoint workSpacePos = pos.transformInverse(editorHost.getEditSession().getCropView().getMatrix());
                    switch (this.touchTracker.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            this.drawing = true;
                            this.showCircle = false;
                            if (this.drawState != null) {
                                // Gives the tool the current zoom matrix at the start of each
                                // stroke, so that any pan or zoom since the previous stroke is
                                // taken into account.
                                this.drawState.setMatrix(this.zoomController.getMatrix());
                            }
                            // When the mosaic bar is the overlay, its list is hidden as a stroke
                            // starts.
                            if (!(editorHost.getOverlayView() == null
                                    || !(editorHost.getOverlayView() instanceof MosaicBarLayout))) {
                                ((MosaicBarLayout) editorHost.getOverlayView()).setListVisible(false);
                            }
                            if (this.drawState != null) {
                                this.drawState.startStroke(workSpacePos);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (this.drawing) {
                                this.drawing = false;
                                if (this.drawState != null) {
                                    this.drawState.endStroke(workSpacePos, this.touchTracker.getPointerCount());
                                    break;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (this.drawing && this.drawState != null) {
                                this.drawState.moveStroke(workSpacePos, this.touchTracker.getPointerCount());
                                break;
                            }
                    }
                }
            }
        } else {
            // With a pointer count other than one, any open stroke is finished at the last touch
            // point, the tool's path is cleared, and the event is passed to the edit session.
            this.cursorHidden = true;
            if (this.drawing && this.drawState != null) {
                this.drawState.endStroke(this.touchPoint.transformInverse(editorHost.getEditSession().getCropView().getMatrix()),
                        1);
            }
            this.drawing = false;
            if (this.drawState != null) {
                this.drawState.clearPath();
            }
            editorHost.getEditSession().onTouch(v, e);
        }
        return true;
    }

    // Builds the tool from the brush type; an unknown type, or a frame brush with no frames,
    // leaves the current tool in place. No width is set here; setPenWidth applies it to whichever
    // tool is current.
    public void setPenBrush(BrushItem brush) {
        if (brush.getBrushType() == 7) {
            this.drawState = new ShaderBrush(brush.getBitmap(), this.canvas, this, this.bitmap, true,
                    editorHost.getOverlayController());
        } else if (brush.getBrushType() == 8 || brush.getBrushType() == 11) {
            this.drawState = new ShaderBrush(brush.getBitmap(), this.canvas, this, this.bitmap, true,
                    editorHost.getOverlayController());
        } else if (brush.getBrushType() == 1) {
            this.drawState = new BrushTool(this.canvas, this, this.bitmap, false, editorHost.getOverlayController());
            // Only the plain-colour brush types take the brush colour; shape and shader brushes
            // are set up from getBitmap instead.
            this.drawState.setColor(brush.getColor());
        } else if (brush.getBrushType() == 2) {
            this.drawState = new OuterOverlay(this.canvas, this, this.bitmap,
                    editorHost.getOverlayController());
            this.drawState.setColor(brush.getColor());
        } else if (brush.getBrushType() == 3) {
            this.drawState = new ShadowStrokePainter(this.canvas, this, this.bitmap,
                    editorHost.getOverlayController());
            this.drawState.setColor(brush.getColor());
        } else if (brush.getBrushType() == 4) {
            this.drawState = new EraserDrawer(this.canvas, this, this.bitmap,
                    editorHost.getOverlayController());
            this.drawState.setColor(brush.getColor());
        } else if (brush.getBrushType() == 5) {
            this.drawState = new HighlightOverlay(this.canvas, this, this.bitmap,
                    editorHost.getOverlayController());
            this.drawState.setColor(brush.getColor());
        } else if (brush.getBrushType() == 6) {
            this.drawState = new InnerOverlay(this.canvas, this, this.bitmap,
                    editorHost.getOverlayController());
            this.drawState.setColor(brush.getColor());
        } else if (brush.getBrushType() == 100) {
            // Frames come from the brush's own bitmaps or, when it has none, from the drawables of
            // a typed-array resource, read in index order.
            if (brush.hasBitmaps()) {
                Bitmap[] bmps = brush.getBitmaps();
                if (bmps != null) {
                    // The value given as the frame rate comes from getSpace.
                    int fps = brush.getSpace();
                    this.drawState = new BitmapFrameAnimator(bmps, fps, this.canvas, this, this.bitmap,
                            editorHost.getOverlayController());
                }
            } else {
                int resId = brush.getResourceId();
                TypedArray arr = this.context.getResources().obtainTypedArray(resId);
                if (arr != null && arr.length() > 0) {
                    int n = arr.length();
                    Drawable[] res = new Drawable[n];
                    for (int i = 0; i < n; i++) {
                        res[i] = arr.getDrawable(i);
                    }
                    int fps2 = brush.getSpace();
                    this.drawState = new BitmapFrameAnimator(res, fps2, this.canvas, this, this.bitmap,
                            editorHost.getOverlayController());
                }
                arr.recycle();
            }
        } else if (brush.getBrushType() == 10) {
            // Type 10 paints from a base image. The first selection captures the edit session's
            // current bitmap and later ones reuse it; a missing or recycled base leaves the tool
            // unchanged.
            if (getGroundBaseBitmap() == null) {
                setGroundBaseBitmap(editorHost.getEditSession().getCurrentBitmap());
            }
            if (!(getGroundBaseBitmap() == null || getGroundBaseBitmap().isRecycled())) {
                this.drawState = new BrushDrawState(getGroundBaseBitmap(), brush.getBitmap(), this.canvas, this,
                        this.bitmap, editorHost.getOverlayController());
            }
        }
    }

    public void setPenColor(int color) {
        if (this.drawState != null) {
            this.drawState.setColor(color);
        }
    }

    // The width is stored, and the current tool gets it at once if there is one.
    public void setPenWidth(int width) {
        this.penWidth = width;
        if (this.drawState != null) {
            this.drawState.setStrokeWidth(this.penWidth);
        }
    }

    public void setGroundBaseBitmap(Bitmap groundBaseBitmap) {
        this.groundBaseBitmap = groundBaseBitmap;
    }
}
