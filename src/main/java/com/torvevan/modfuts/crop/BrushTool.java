/*
 * Draws freehand strokes into a bitmap through a Canvas as touch points arrive, and drives a
 * lazily built ZoomPanel that follows the finger. startStroke resets the path and the anchor,
 * moveStroke appends a quadratic segment and repaints only the dirty area, and endStroke closes
 * the path and hands the bitmap either to the OverlayHistory or to the edit session's mirror view.
 * moveStroke and updateDirtyRect share the anchor and midpoint fields. setMatrix must be called
 * before startStroke, which reads the matrix values.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * <b>功  能：</b>画笔工具
 */
public class BrushTool {

    protected Canvas canvas;
    protected Bitmap bitmap;
    protected ImageView imageView;
    // paint brush
    protected AlphaPaint paint = new AlphaPaint();
    // painter path
    protected Path path = new Path();
    /**
     * startX/startY hold the last anchor point; midX/midY and prevMidX/prevMidY hold the newest
     * and previous segment midpoints, which bound the area to repaint.
     */
    protected int startX, startY, midX, midY, prevMidX, prevMidY;
    protected boolean fullResolution;
    private Matrix matrix;
    public static final int DEFAULT_COLOR = Color.rgb(255, 106, 106);
    /**
     * The base class sizes its paint from strokeWidth; brushSize is read by subclasses such as
     * EraserTool.
     */
    private int strokeWidth = 10;
    public int brushSize = 30;
    public int color = DEFAULT_COLOR;
    private OverlayHistory host;
    /**
     * Scratch points for the dirty rectangle; each is replaced by the result of transform on every
     * update.
     */
    private CropPoint dirtyMin = new CropPoint();
    private CropPoint dirtyMax = new CropPoint();
    /**
     * When false, getEffect returns null, so every zoom-panel step is skipped.
     */
    private boolean enabled = true;

    public BrushTool(Canvas canvas, ImageView view, Bitmap bitmap, boolean fullResolution, OverlayHistory host) {
        this.host = host;
        this.canvas = canvas;
        this.imageView = view;
        this.fullResolution = fullResolution;
        setBitmap(bitmap);

        // getStrokeWidth and getColor can be overridden, so a subclass's width rule already
        // applies here.
        paint.setStrokeWidth(getStrokeWidth());
        paint.setColor(getColor());
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeMiter(90f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
        paint.setStrokeWidth(getStrokeWidth());
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public void startStroke(CropPoint point) {
        int xpos = (int) point.x;
        int ypos = (int) point.y;

        startX = xpos;
        startY = ypos;

        path.reset();
        path.moveTo(startX, startY);

        midX = xpos;
        midY = ypos;
        prevMidX = midX;
        prevMidY = midY;

        float[] m = new float[9];
        getMatrix().getValues(m);
        // The width is divided by the matrix X scale so the stroke keeps its on-screen size: width
        // 10 with scale 2 gives a paint width of 5.
        paint.setStrokeWidth(getStrokeWidth() / m[Matrix.MSCALE_X]);

        if (getEffect() != null) {
            Matrix viewMatrix = host.getHost().getEditSession().getCropView().getMatrix();
            // Without a crop view matrix the zoom panel is left untouched; the path has already
            // been started.
            if (viewMatrix == null) return;

            // 转换坐标系
            CropPoint pointSource = point.transform(viewMatrix);
            adjustEffect(getStrokeWidth());

            getEffect().updateZoom( (int) point.x, (int) point.y, viewMatrix, pointSource);
        }
    }

    public void moveStroke(CropPoint point, int action) {
        int xpos = (int) point.x;
        int ypos = (int) point.y;

        float dx = Math.abs(xpos - startX);
        float dy = Math.abs(ypos - startY);

        // 移动超过4像素时才绘制
        if ((dx >= 4 || dy >= 4) && action == MotionEvent.ACTION_UP) {
            midX = (startX + xpos) / 2;
            midY = (startY + ypos) / 2;
            // The old anchor is the control point, so consecutive segments join smoothly at the
            // midpoints.
            path.quadTo(startX, startY, midX, midY);
            // The whole path, accumulated since startStroke, is drawn again.
            canvas.drawPath(path, paint);
            // Runs before the anchor moves, so the rectangle spans the previous midpoint, the old
            // anchor and the new midpoint.
            updateDirtyRect(getStrokeWidth() / 2);
            startX = xpos;
            startY = ypos;
            prevMidX = midX;
            prevMidY = midY;

            if (getEffect() != null) {
                Matrix viewMatrix = host.getHost().getEditSession().getCropView().getMatrix();
                if (viewMatrix == null) return;

                // 转换坐标系
                CropPoint pointSource = point.transform(viewMatrix);
                adjustEffect(getStrokeWidth());

                getEffect().updateZoom( (int) point.x, (int) point.y, viewMatrix, pointSource);

            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    protected OverlayHistory getHost() {
        return host;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public void endStroke(CropPoint point, int action) {
        int xpos = (int) point.x;
        int ypos = (int) point.y;

        // Only ACTION_UP adds the final straight segment; the bitmap is handed off for any action.
        if (action == MotionEvent.ACTION_UP) {
            path.lineTo(xpos, ypos);
            canvas.drawPath(path, paint);
            imageView.invalidate();
        }

        // At full resolution the bitmap is pushed onto the history; otherwise the mirror view
        // receives it and the bitmap is cleared to transparent for the next stroke.
        if (fullResolution) {
            host.push(getBitmap(), false);
        } else {
            host.getHost().getEditSession().mirrorView.commitBitmap(getBitmap());
            getBitmap().eraseColor(Color.TRANSPARENT);
        }

        if (getEffect() != null) {
            getEffect().hideFrames();
        }
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Bounds the three points in bitmap coordinates, widens them by border and maps both corners
     * through the image matrix: x values 10, 20 and 16 with border 5 give 5 to 25 before mapping.
     */
    public void updateDirtyRect(int border) {
        int xmin = MathUtil.min3(prevMidX, startX, midX) - border;
        int xmax = MathUtil.max3(prevMidX, startX, midX) + border;
        int ymin = MathUtil.min3(prevMidY, startY, midY) - border;
        int ymax = MathUtil.max3(prevMidY, startY, midY) + border;

        dirtyMin.set(xmin, ymin);
        dirtyMin = dirtyMin.transform(imageView.getImageMatrix());
        dirtyMax.set(xmax, ymax);
        dirtyMax = dirtyMax.transform(imageView.getImageMatrix());

        imageView.invalidate((int) dirtyMin.x, (int) dirtyMin.y, (int) dirtyMax.x, (int) dirtyMax.y);
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    protected void adjustEffect(int sz) {
        if (getEffect() != null) {
            com.torvevan.modfuts.effectlib.ZoomPanel panel = getEffect();
            // The brush radius is half the stroke width; the sz argument is not used.
            panel.setBrushRadius(getStrokeWidth()/2);
        }
    }

    public int getColor() {
        return color;
    }
    public Bitmap getBitmap() {
        return bitmap;
    }
    public void clearPath() {
        path.reset();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    private com.torvevan.modfuts.effectlib.ZoomPanel effect = null;
    /**
     * The panel is built once and reused, and setVisible(true) runs only at creation; while
     * disabled, callers get null but the panel is kept.
     */
    public com.torvevan.modfuts.effectlib.ZoomPanel getEffect() {
        if (!isEnabled()) {
            return null;
        }

        do {
            if (effect != null) {
                break;
            }

            effect = new com.torvevan.modfuts.effectlib.ZoomPanel(host.getHost().getActivity(), host.getHost().getEditSession());
            effect.setVisible(true);
        } while (false);

        return effect;
    }
}
