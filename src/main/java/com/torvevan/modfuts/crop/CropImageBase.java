/*
 * Places one bitmap on screen through an ImageView in MATRIX mode and a matrix that maps bitmap
 * pixels to screen pixels. Every gesture method builds a change in screen coordinates and
 * post-concatenates it onto that matrix, then refreshView pushes the matrix to the view. The view
 * size starts as CropEditor's static screen size and is replaced by the real size in
 * resetImageView once the view has been laid out. Hit tests map the other way, through the
 * inverse. compositeWith combines two layers by joining one layer's matrix with the other's
 * inverse.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvevan.modfuts.R;

/**
 * One layer of the editor: a MATRIX ImageView showing a bitmap. The matrix maps bitmap pixels to
 * the screen; gestures move, scale and rotate it.
 */
public class CropImageBase {
    public ImageView imageView;
    protected Bitmap bitmap;
    /**
     * getMatrix returns this same instance, so a caller that changes it must call refreshView
     * before the view shows the change.
     */
    protected Matrix matrix = new Matrix();
    protected CropEditor host;
    public int bitmapWidth;
    public int bitmapHeight;
    /**
     * Used for centring, for resetImageView and for keepInBounds.
     */
    protected int viewWidth;
    protected int viewHeight;
    protected int horizontalMargin;
    protected int verticalMargin;
    protected boolean scaleEnabled = true;
    protected boolean translateEnabled = true;
    protected boolean rotateEnabled = true;
    protected boolean enabled = true;
    private boolean flipped = false;

    public CropImageBase(ImageView imageView, Bitmap bitmap, CropEditor host) {
        this.imageView = imageView;
        this.host = host;
        this.viewWidth = CropEditor.screenWidth;
        this.viewHeight = CropEditor.screenHeight;
        Resources resources = imageView.getResources();
        this.horizontalMargin = resources.getDimensionPixelSize(R.dimen.imageViewMargin);
        this.verticalMargin = resources.getDimensionPixelSize(R.dimen.imageViewMarginVertical);
        // A new view spans the container, because the matrix alone places the bitmap on screen.
        if (imageView.getParent() == null) {
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        this.bitmap = bitmap;
        // With a null bitmap the sizes stay 0, and the centring below puts a zero-size point at
        // the view centre.
        if (bitmap != null) {
            this.bitmapWidth = bitmap.getWidth();
            this.bitmapHeight = bitmap.getHeight();
        }
        // A new layer starts centred in the view.
        this.matrix.postTranslate((this.viewWidth - this.bitmapWidth) / 2, (this.viewHeight - this.bitmapHeight) / 2);
        imageView.setImageBitmap(bitmap);
        imageView.setImageMatrix(this.matrix);
    }

    // The matrix is copied, so later changes to either side stay apart.
    public CropImageBase(Context context, Bitmap bitmap, Matrix matrix, CropEditor host) {
        this(new ImageView(context), bitmap, host);
        // set replaces the whole centring translation that the delegated constructor applied.
        this.matrix.set(matrix);
        this.imageView.setImageMatrix(this.matrix);
    }

    public ImageView getImageView() {
        return this.imageView;
    }

    public Matrix getMatrix() {
        return this.matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        refreshView();
    }

    public void concatMatrix(Matrix matrix) {
        // postConcat applies the given change after the current mapping, so the change acts in
        // screen coordinates.
        this.matrix.postConcat(matrix);
        refreshView();
    }

    public void translateMatrix(float dx, float dy) {
        this.matrix.postTranslate(dx, dy);
        refreshView();
    }

    /**
     * All three are post-concatenated: scale first, then rotation, then preMatrix, so any
     * translation in preMatrix does not move the scale or rotation pivot.
     */
    public void applyMatrices(Matrix preMatrix, Matrix scaleMatrix, Matrix rotateMatrix) {
        this.matrix.postConcat(scaleMatrix);
        this.matrix.postConcat(rotateMatrix);
        this.matrix.postConcat(preMatrix);
        refreshView();
    }

    /** Scales and rotates about the item's centre on screen, then translates. */
    public void applyGesture(float dx, float dy, float scale, boolean rotate, CropPoint oldPoint, CropPoint newPoint) {
        // The centre is taken once, before any change, so scaling and rotation share one screen
        // pivot. The translation comes last and leaves that pivot alone.
        CropPoint center = getCenter();
        Matrix change = new Matrix();
        if (this.scaleEnabled) {
            change.postScale(scale, scale, center.x, center.y);
        }
        if (this.rotateEnabled && rotate) {
            // The result holds the sine in x and the cosine in y, as setSinCos expects.
            CropPoint sinCos = CropPoint.angle(oldPoint, newPoint, center);
            Matrix rotation = new Matrix();
            rotation.setSinCos(sinCos.x, sinCos.y, center.x, center.y);
            change.postConcat(rotation);
        }
        if (this.translateEnabled) {
            change.postTranslate(dx, dy);
        }
        this.matrix.postConcat(change);
        refreshView();
    }

    /**
     * Dragging a control handle: the distance to the centre scales and the angle around it rotates.
     * A multi-touch gesture takes the given scale and angle in degrees instead, and still translates.
     */
    public void applyGestureFull(float dx, float dy, float scale, boolean rotate, CropPoint oldPoint, CropPoint newPoint, boolean multiTouch, double angle) {
        Matrix preMatrix = new Matrix();
        Matrix scaleMatrix = new Matrix();
        Matrix rotateMatrix = new Matrix();
        CropPoint pivot = getCenter();
        boolean rotated = false;
        if (this.rotateEnabled && rotate) {
            // The handle's distance from the centre sets the ratio: 100 px before and 150 px after
            // gives 1.5. In a multi-touch gesture the caller's scale is the ratio.
            float ratio = multiTouch ? scale : CropPoint.distance(pivot, newPoint) / CropPoint.distance(pivot, oldPoint);
            // Scale is set to 1 so that the later postScale does nothing and the ratio is not
            // applied twice.
            scale = 1f;
            scaleMatrix.postScale(ratio, ratio, pivot.x, pivot.y);
            if (multiTouch) {
                rotateMatrix.setRotate((float) angle, pivot.x, pivot.y);
            } else {
                CropPoint sinCos = CropPoint.angle(oldPoint, newPoint, pivot);
                rotateMatrix.setSinCos(sinCos.x, sinCos.y, pivot.x, pivot.y);
                // rotated is set only in the single-touch handle path, so a handle drag never
                // translates. A multi-touch gesture still moves by dx, dy.
                rotated = true;
            }
        }
        if (!rotated && this.translateEnabled) {
            preMatrix.postTranslate(dx, dy);
        }
        // When the rotate path is not taken, this is the only scaling, and it uses the caller's
        // scale.
        scaleMatrix.postScale(scale, scale, pivot.x, pivot.y);
        applyMatrices(preMatrix, scaleMatrix, rotateMatrix);
    }

    /** The point is on screen; slop widens the bitmap rectangle on each side. */
    public Boolean isPointInside(CropPoint point, int slop) {
        // The test runs in bitmap pixels, so slop counts bitmap pixels. On a layer scaled by 2, a
        // slop of 10 covers 20 screen pixels.
        CropPoint local = point.transformInverse(this.matrix);
        return local.x >= -slop && local.y >= -slop && local.x <= this.bitmapWidth + slop && local.y <= this.bitmapHeight + slop;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setTranslateEnabled(boolean enabled) {
        this.translateEnabled = enabled;
    }

    public void setRotateEnabled(boolean enabled) {
        this.rotateEnabled = enabled;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The matrix is left as it is, so a bitmap of a different size keeps the old placement of
        // its top-left corner.
        this.bitmapWidth = bitmap == null ? 0 : bitmap.getWidth();
        this.bitmapHeight = bitmap == null ? 0 : bitmap.getHeight();
        this.imageView.setImageBitmap(bitmap);
    }

    public void recycleBitmap() {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            // The view drops the bitmap before it is recycled, so the view is never left drawing a
            // recycled bitmap.
            this.imageView.setImageBitmap(null);
            this.bitmap.recycle();
        }
        this.bitmap = null;
    }

    /** Back to the identity matrix; false while there is no bitmap or the view has no size. */
    public boolean resetImageView() {
        // The view's own size is used only once it has been laid out; until then the earlier
        // values, at first the screen size, stay in use.
        if (this.imageView.getWidth() > 0 && this.imageView.getHeight() > 0) {
            this.viewWidth = this.imageView.getWidth();
            this.viewHeight = this.imageView.getHeight();
        }
        if (this.bitmap == null || this.viewWidth <= 0 || this.viewHeight <= 0) {
            return false;
        }
        // Identity puts the bitmap's top-left at the view's origin, unscaled, and drops the
        // centring and all earlier moves.
        this.matrix.reset();
        refreshView();
        return true;
    }

    public boolean onTranslate(float dx, float dy) {
        // Because of the reset, dx and dy are an absolute offset from the view's origin. Calling
        // this twice with (50, 0) leaves the image at x = 50, not 100.
        if (!resetImageView()) {
            return false;
        }
        translateMatrix(dx, dy);
        return true;
    }

    public void refreshView() {
        this.imageView.setImageMatrix(this.matrix);
        this.imageView.invalidate();
    }

    /** Centres the image on an axis where it is smaller than the view, else closes the edge gaps. */
    protected void keepInBounds() {
        RectF rect = new RectF(0, 0, this.bitmapWidth, this.bitmapHeight);
        this.matrix.mapRect(rect);
        // The mapped rect is the axis-aligned box of the transformed bitmap, so a rotated image is
        // kept in by its bounding box.
        this.matrix.postTranslate(boundsShift(rect.left, rect.right, this.viewWidth), boundsShift(rect.top, rect.bottom, this.viewHeight));
        this.imageView.setImageMatrix(this.matrix);
        this.imageView.invalidate();
    }

    private static float boundsShift(float start, float end, int size) {
        // Example with size 1000: a span of 100..700 fits, so it shifts by (1000 - 600) / 2 - 100
        // = 100 and ends up centred at 200..800. A span of 30..1230 shifts by -30, and a span of
        // -300..900 shifts by +100. A span of -50..1150 already covers the view and stays put.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    /**
     * Unlike the public gesture methods, this does not call refreshView; the caller must push the
     * matrix to the view.
     */
    protected void rotateAround(float sin, float cos) {
        CropPoint center = getCenter();
        Matrix rotation = new Matrix();
        rotation.setSinCos(sin, cos, center.x, center.y);
        this.matrix.postConcat(rotation);
    }

    /** A copy of the bitmap with the other layer drawn on it where it shows on screen. */
    public Bitmap compositeWith(CropImageBase over) {
        if (over == null || over.bitmap == null) {
            // Here the layer's own bitmap is returned, not a copy.
            return this.bitmap;
        }
        // The result has this bitmap's size and pixel space. Parts of the other layer outside it
        // are cut off.
        Bitmap result = this.bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Matrix inverse = new Matrix();
        this.matrix.invert(inverse);
        Matrix overMatrix = new Matrix(over.matrix);
        // over's pixels map to the screen and then back into this bitmap's pixels.
        overMatrix.postConcat(inverse);
        new Canvas(result).drawBitmap(over.bitmap, overMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    public CropQuad getBoundsQuad() {
        CropQuad quad = new CropQuad();
        quad.topLeft = new CropPoint(0.0F, 0.0F);
        quad.topRight = new CropPoint((float) this.bitmapWidth, 0.0F);
        quad.bottomRight = new CropPoint((float) this.bitmapWidth, (float) this.bitmapHeight);
        quad.bottomLeft = new CropPoint(0.0F, (float) this.bitmapHeight);
        // The corners are listed clockwise from the top-left, in bitmap space, then mapped to the
        // screen.
        return quad.transform(this.matrix);
    }

    /** The bitmap centre on screen. */
    public CropPoint getCenter() {
        return new CropPoint(this.bitmapWidth / 2.0F, this.bitmapHeight / 2.0F).transform(this.matrix);
    }

    public int getAlpha() {
        return 255;
    }

    public boolean isFlipped() {
        return this.flipped;
    }

    /**
     * Only a flag: setting it does not change the matrix or the bitmap.
     */
    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }
}
