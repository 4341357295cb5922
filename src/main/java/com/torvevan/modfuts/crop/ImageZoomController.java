/*
 * Pans and zooms a base image by composing matrices onto the image view's matrix, and moves the
 * host's items by the same change so they stay on the picture. Each gesture method builds a scale
 * about the bitmap's on-screen center or a pivot, plus a pan. A scale that would break the zoom
 * limits becomes 1, leaving only the pan. The methods differ in how items follow: through
 * host.applyMatrixToItems, by posting the transform onto each item's matrix, or with an extra
 * per-item scale. resetImageView fits and centers the bitmap, creates the gesture detector and
 * enables pan and zoom. The watermark is realigned after bitmap changes, resets, refreshes and
 * inverted gestures.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Pans and zooms the base image, carries the host's items along with it, and manages an optional
 * watermark image.
 */
public class ImageZoomController extends com.torvevan.modfuts.crop.CropImageBase implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
    /**
     * The source last passed to setWatermark. It is compared by identity, so passing the same
     * source again skips the rebuild. It is null whenever watermark is null.
     */
    private WatermarkItem watermarkItem = null;
    /**
     * Created in resetImageView and returned by getGestureDetector; it is null until the first
     * successful reset.
     */
    private GestureDetector gestureDetector = null;
    /**
     * The on-screen watermark, built from watermarkItem's image with its own ImageView in the
     * host's container; null when no watermark is shown.
     */
    private com.torvevan.modfuts.crop.CropImageBase watermark = null;
    /**
     * Zoom limits are ratios of the displayed bitmap size to the view size. isWithinMaxZoom and
     * isWithinMinZoom check them for each dimension.
     */
    protected float maxZoom = 10.0F;
    protected float minZoom = 0.33333334F;

    public ImageZoomController(ImageView view, Bitmap bitmap, com.torvevan.modfuts.crop.CropEditor editor) {
        super(view, bitmap, editor);
    }

    // Scales the watermark to a quarter of the bitmap width and places it near the bottom-right corner.
    private void alignWatermark() {
        // The watermark is placed in bitmap coordinates, with a 25-pixel margin. It then takes the
        // main matrix so it moves with the image.
        if (this.watermark != null) {
            Matrix watermarkMatrix = new Matrix();
            float watermarkWidth = (float)this.watermark.getBitmap().getWidth();
            float watermarkHeight = (float)this.watermark.getBitmap().getHeight();
            // Integer division sets the target width: a 2000-pixel-wide bitmap gives 500, and a
            // 400x200 watermark gets scale 1.25 and height 250. With a 1000-pixel-high bitmap the
            // offset is (2000-500-25, 1000-250-25) = (1475, 725), so the right and bottom edges
            // sit 25 pixels in.
            float targetWidth = (float)(this.bitmap.getWidth() / 4);
            float scale = targetWidth / watermarkWidth;
            watermarkMatrix.postScale(scale, scale);
            watermarkMatrix.postTranslate((float)this.bitmap.getWidth() - targetWidth - 25.0F, (float)this.bitmap.getHeight() - watermarkHeight * scale - 25.0F);
            this.watermark.setMatrix(watermarkMatrix);
            this.watermark.concatMatrix(this.matrix);
        }

    }

    /**
     * Reports whether the point falls on the watermark; with no watermark the result is false.
     */
    public Boolean hitTest(com.torvevan.modfuts.crop.CropPoint point) {
        return this.watermark != null ? this.watermark.isPointInside(point, 0) : false;
    }

    /**
     * Scales about the bitmap's center as currently shown on screen, then pans by dx, dy. The
     * result goes through concatMatrix, which also moves every host item by the same transform.
     */
    public void applyScaleTranslate(float dx, float dy, float scale, Boolean rotate, com.torvevan.modfuts.crop.CropPoint firstPoint, com.torvevan.modfuts.crop.CropPoint secondPoint) {
        Matrix translation = new Matrix();
        Matrix transform = new Matrix();
        // Reading the view's matrix first keeps this.matrix in step with what is on screen. The
        // copy in current fixes the center before any change is made.
        this.matrix = this.imageView.getImageMatrix();
        Matrix current = new Matrix(this.matrix);
        float[] values;
        if (this.scaleEnabled) {
            values = new float[9];
            this.matrix.getValues(values);
            // values[0] and values[1] are the matrix's x scale and x skew, so the square root of
            // their squares is the current zoom even when the image is rotated. It is multiplied
            // by the requested scale: a current zoom of 0.54 and a pinch of 1.5 give 0.81, which
            // is then tested against both limits.
            float newScale = values[0];
            float component = values[0];
            newScale *= component;
            component = values[1];
            newScale = (float)(Math.sqrt((double)(newScale + component * component)) * scale);
            // An out-of-range zoom sets scale to 1 rather than clamping it, so this step still
            // pans but does not zoom.
            if (!this.isWithinMinZoom(newScale) || !this.isWithinMaxZoom(newScale)) {
                scale = 1.0F;
            }

            com.torvevan.modfuts.crop.CropPoint centerPoint = new com.torvevan.modfuts.crop.CropPoint();
            centerPoint.set((float)(this.bitmapWidth / 2), (float)(this.bitmapHeight / 2));
            com.torvevan.modfuts.crop.CropPoint center = centerPoint.transform(current);
            transform.postScale(scale, scale, center.x, center.y);
        }

        if (this.translateEnabled) {
            translation.postTranslate(dx, dy);
        }

        // The scale is applied first and the pan second, so dx and dy stay in screen pixels,
        // unaffected by the zoom.
        transform.postConcat(translation);
        this.concatMatrix(transform);
    }

    /**
     * Does the same scale and pan as applyScaleTranslate, but about pivot when one is given. The
     * main matrix changes without notifying the host. Each item instead gets the transform posted
     * onto its own matrix, so items and image stay aligned.
     */
    public void applyScaleTranslateToChildren(float dx, float dy, float scale, Boolean rotate, com.torvevan.modfuts.crop.CropPoint firstPoint, com.torvevan.modfuts.crop.CropPoint secondPoint, com.torvevan.modfuts.crop.CropPoint pivot) {
        Matrix translation = new Matrix();
        Matrix transform = new Matrix();
        this.matrix = this.imageView.getImageMatrix();
        Matrix current = new Matrix(this.matrix);
        if (this.scaleEnabled) {
            float[] values = new float[9];
            this.matrix.getValues(values);
            float newScale = values[0];
            float component = values[0];
            newScale *= component;
            component = values[1];
            newScale = (float)(Math.sqrt((double)(newScale + component * component)) * scale);
            if (!this.isWithinMinZoom(newScale) || !this.isWithinMaxZoom(newScale)) {
                scale = 1.0F;
            }

            com.torvevan.modfuts.crop.CropPoint centerPoint = new com.torvevan.modfuts.crop.CropPoint();
            centerPoint.set((float)(this.bitmapWidth / 2), (float)(this.bitmapHeight / 2));
            com.torvevan.modfuts.crop.CropPoint center = centerPoint.transform(current);
            if (pivot == null) {
                transform.postScale(scale, scale, center.x, center.y);
            } else {
                transform.postScale(scale, scale, pivot.x, pivot.y);
            }
        }

        if (this.translateEnabled) {
            translation.postTranslate(dx, dy);
        }

        transform.postConcat(translation);
        this.setMatrixNotify(transform, false);
        Iterator iterator = this.host.getItems().iterator();

        while(iterator.hasNext()) {
            com.torvevan.modfuts.crop.CropImageBase item = (com.torvevan.modfuts.crop.CropImageBase)iterator.next();
            // Posting the transform after the item's matrix applies it in screen space, the same
            // space as the change to the main matrix.
            Matrix itemMatrix = item.getMatrix();
            itemMatrix.postConcat(transform);
            item.setMatrix(itemMatrix);
        }

    }

    /**
     * Changes this.matrix in place: scale about pivot or the on-screen center, an optional
     * rotation, then the pan. The items get the old matrix's inverse followed by the new matrix,
     * which maps each point's old screen position to its new one.
     */
    public void applyScaleTranslateInverted(float dx, float dy, float scale, boolean rotate, com.torvevan.modfuts.crop.CropPoint firstPoint, com.torvevan.modfuts.crop.CropPoint secondPoint, com.torvevan.modfuts.crop.CropPoint pivot) {
        Matrix inverse = new Matrix();
        // The inverse must be taken before any step below changes this.matrix; taken afterwards,
        // the item delta would be the identity.
        this.matrix.invert(inverse);
        // Unlike the other gesture methods, this uses this.matrix as stored rather than rereading
        // the view's matrix.
        com.torvevan.modfuts.crop.CropPoint center = (new com.torvevan.modfuts.crop.CropPoint((float)(this.bitmapWidth / 2), (float)(this.bitmapHeight / 2))).transform(this.matrix);
        if (this.scaleEnabled) {
            float[] values = new float[9];
            this.matrix.getValues(values);
            float newScale = values[0];
            float component = values[0];
            newScale *= component;
            component = values[1];
            newScale = (float)(Math.sqrt((double)(newScale + component * component)) * scale);
            if (!this.isWithinMinZoom(newScale) || !this.isWithinMaxZoom(newScale)) {
                scale = 1.0F;
            }

            if (pivot != null) {
                this.matrix.postScale(scale, scale, pivot.x, pivot.y);
            } else {
                this.matrix.postScale(scale, scale, center.x, center.y);
            }
        }

        // Rotation needs both the rotate argument and rotateEnabled, and resetImageView turns
        // rotateEnabled off.
        if (this.rotateEnabled && rotate) {
            com.torvevan.modfuts.crop.CropPoint rotationCenter = com.torvevan.modfuts.crop.CropPoint.angle(firstPoint, secondPoint, center);
            this.rotateAround(rotationCenter.x, rotationCenter.y);
        }

        if (this.translateEnabled) {
            this.matrix.postTranslate(dx, dy);
        }

        this.imageView.setImageMatrix(this.matrix);
        this.imageView.invalidate();
        // Old inverse then new matrix: for a zoom of 2 about the origin this is a scale of 2, the
        // same change the image just received.
        inverse.postConcat(this.matrix);
        this.host.applyMatrixToItems(inverse);
        // The watermark takes the new main matrix, so it stays at the bitmap's bottom-right
        // corner.
        this.alignWatermark();
    }

    /**
     * The watermark's width depends on the bitmap width, so the watermark is realigned after the
     * bitmap is replaced.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        this.alignWatermark();
    }

    /**
     * Every concatenation of the main matrix is passed on to the host's items.
     */
    @Override
    public void concatMatrix(Matrix matrix) {
        this.setMatrixNotify(matrix, true);
    }

    /**
     * Calls the base concatMatrix directly, because calling this.concatMatrix here would loop back
     * into this method without end. With notifyItems false, the caller must move the items itself.
     */
    public void setMatrixNotify(Matrix matrix, boolean notifyItems) {
        super.concatMatrix(matrix);
        if (notifyItems) {
            this.host.applyMatrixToItems(matrix);
        }

    }

    /**
     * A null source or one without an image removes the watermark. Passing the current source again
     * does nothing, unless an effect has emptied the container: then the watermark is put back.
     */
    public void setWatermark(WatermarkItem source) {
        if (source != null && source.getImage() != null) {
            // The right-hand test runs only when source is the current watermarkItem, and that
            // field is set only together with watermark.
            if (source != this.watermarkItem || this.watermark.getImageView().getParent() == null) {
                if (this.watermarkItem != null) {
                    this.clearWatermark();
                }

                this.watermarkItem = source;
                // The new view uses matrix scaling, so the matrix from alignWatermark decides its
                // size and place. The view is added to the container before alignment.
                ImageView view = new ImageView(this.host.getHostContext().getActivity());
                view.setScaleType(ImageView.ScaleType.MATRIX);
                this.watermark = new com.torvevan.modfuts.crop.CropImageBase(view, source.getImage(), this.host);
                this.host.addViewToContainer(this.watermark.getImageView());
                this.alignWatermark();
            }
        } else {
            this.clearWatermark();
        }

    }

    /**
     * After the base reset succeeds, fits the whole bitmap in the view and centers it. Example: a
     * 1080x1920 view and a 2000x1000 bitmap give scales 0.54 and 1.92. The smaller, 0.54, wins,
     * the shown size is 1080x540 and the offsets are (0, 690). When the base reset fails, the
     * result is false and nothing else is done.
     */
    @Override
    public boolean resetImageView() {
        if (!super.resetImageView()) {
            return false;
        } else {
            double fitScale = (double)this.viewWidth * 1.0D / (double)this.bitmapWidth;
            double heightScale = (double)this.viewHeight * 1.0D / (double)this.bitmapHeight;
            if (heightScale < fitScale) {
                fitScale = heightScale;
            }

            double offsetX = (double)this.viewWidth - (double)this.bitmapWidth * fitScale;
            double offsetY = (double)this.viewHeight - (double)this.bitmapHeight * fitScale;
            offsetX /= 2.0D;
            offsetY /= 2.0D;
            this.matrix.postScale((float)fitScale, (float)fitScale);
            this.matrix.postTranslate((float)offsetX, (float)offsetY);
            this.imageView.setImageMatrix(this.matrix);
            this.imageView.invalidate();
            // The detector reports taps back to this object. Only onSingleTapUp acts; the other
            // callbacks return false.
            this.gestureDetector = new GestureDetector(this);
            this.gestureDetector.setOnDoubleTapListener(this);
            this.setTranslateEnabled(true);
            this.setScaleEnabled(true);
            this.setRotateEnabled(false);
            this.alignWatermark();
            return true;
        }
    }

    /**
     * True when the bitmap at this zoom is no larger than maxZoom times the view in each
     * dimension. With a 1080-pixel view and maxZoom 10, the shown width may reach 10800.
     */
    public boolean isWithinMaxZoom(float zoom) {
        return !(this.bitmapWidth * zoom > (float)this.viewWidth * this.maxZoom) && !(this.bitmapHeight * zoom > (float)this.viewHeight * this.maxZoom);
    }

    /**
     * Works like applyScaleTranslateToChildren, but in the host's flag mode each item also gets
     * applyGesture with 1/scale. A pinch of 2 gives 0.5. A rejected zoom leaves scale at 1, which
     * gives 1, so the items are left unchanged.
     */
    public void applyZoomToChildren(float dx, float dy, float scale, Boolean rotate, com.torvevan.modfuts.crop.CropPoint firstPoint, com.torvevan.modfuts.crop.CropPoint secondPoint, com.torvevan.modfuts.crop.CropPoint pivot) {
        Matrix translation = new Matrix();
        Matrix transform = new Matrix();
        this.matrix = this.imageView.getImageMatrix();
        Matrix current = new Matrix(this.matrix);
        if (this.scaleEnabled) {
            float[] values = new float[9];
            this.matrix.getValues(values);
            float newScale = values[0];
            float component = values[0];
            newScale *= component;
            component = values[1];
            newScale = (float)(Math.sqrt((double)(newScale + component * component)) * scale);
            if (!this.isWithinMinZoom(newScale) || !this.isWithinMaxZoom(newScale)) {
                scale = 1.0F;
            }

            com.torvevan.modfuts.crop.CropPoint centerPoint = new com.torvevan.modfuts.crop.CropPoint();
            centerPoint.set((float)(this.bitmapWidth / 2), (float)(this.bitmapHeight / 2));
            com.torvevan.modfuts.crop.CropPoint center = centerPoint.transform(current);
            if (pivot == null) {
                transform.postScale(scale, scale, center.x, center.y);
            } else {
                transform.postScale(scale, scale, pivot.x, pivot.y);
            }
        }

        if (this.translateEnabled) {
            translation.postTranslate(dx, dy);
        }

        transform.postConcat(translation);
        this.setMatrixNotify(transform, false);
        Iterator iterator = this.host.getItems().iterator();

        while(iterator.hasNext()) {
            com.torvevan.modfuts.crop.CropImageBase item = (com.torvevan.modfuts.crop.CropImageBase)iterator.next();
            Matrix itemMatrix = item.getMatrix();
            itemMatrix.postConcat(transform);
            item.setMatrix(itemMatrix);
            // Items keep their on-screen size while the image zooms
            if (this.host.isFlagModeEnabled()) {
                item.applyGesture(0.0F, 0.0F, 1.0F / scale, false, firstPoint, secondPoint);
            }
        }

    }

    /**
     * A square bitmap counts as not landscape.
     */
    public boolean isLandscape() {
        return this.bitmapWidth > this.bitmapHeight;
    }

    /**
     * True when the shown bitmap is at least minZoom times the view in both dimensions. Example:
     * with a 1080-pixel view and a 2000-pixel-wide bitmap, zoom 0.2 shows 400 pixels and passes,
     * while 0.15 shows 300, below about 360, and fails.
     */
    public boolean isWithinMinZoom(float zoom) {
        return !((float)this.bitmapWidth * zoom < (float)this.viewWidth * this.minZoom) && !((float)this.bitmapHeight * zoom < (float)this.viewHeight * this.minZoom);
    }

    /**
     * Realigns the watermark to whatever main matrix the base refresh leaves.
     */
    @Override
    public void refreshView() {
        super.refreshView();
        this.alignWatermark();
    }

    /**
     * Removes the watermark view from the container and forgets both the view and its source. It
     * does nothing when no watermark is shown, so it can be called repeatedly.
     */
    public void clearWatermark() {
        if (this.watermark != null) {
            this.host.removeViewFromContainer(this.watermark.getImageView());
            this.watermark = null;
            this.watermarkItem = null;
        }

    }

    /**
     * Applies the same transform as applyScaleTranslateToChildren, then gives every item
     * childScale on top, so items grow or shrink by half of the image's zoom change.
     */
    public void applyChildScale(float dx, float dy, float scale, Boolean rotate, com.torvevan.modfuts.crop.CropPoint firstPoint, com.torvevan.modfuts.crop.CropPoint secondPoint, com.torvevan.modfuts.crop.CropPoint pivot) {
        Matrix translation = new Matrix();
        Matrix transform = new Matrix();
        this.matrix = this.imageView.getImageMatrix();
        Matrix current = new Matrix(this.matrix);
        if (this.scaleEnabled) {
            float[] values = new float[9];
            this.matrix.getValues(values);
            float newScale = values[0];
            float component = values[0];
            newScale *= component;
            component = values[1];
            newScale = (float)(Math.sqrt((double)(newScale + component * component)) * scale);
            if (!this.isWithinMinZoom(newScale) || !this.isWithinMaxZoom(newScale)) {
                scale = 1.0F;
            }

            com.torvevan.modfuts.crop.CropPoint centerPoint = new com.torvevan.modfuts.crop.CropPoint();
            centerPoint.set((float)(this.bitmapWidth / 2), (float)(this.bitmapHeight / 2));
            com.torvevan.modfuts.crop.CropPoint center = centerPoint.transform(current);
            if (pivot == null) {
                transform.postScale(scale, scale, center.x, center.y);
            } else {
                transform.postScale(scale, scale, pivot.x, pivot.y);
            }
        }

        if (this.translateEnabled) {
            translation.postTranslate(dx, dy);
        }

        transform.postConcat(translation);
        this.setMatrixNotify(transform, false);
        // Items follow only half of the zoom change
        float childScale = (1.0F + (scale - 1.0F) / 2.0F) / scale;
        Iterator iterator = this.host.getItems().iterator();

        while(iterator.hasNext()) {
            com.torvevan.modfuts.crop.CropImageBase item = (com.torvevan.modfuts.crop.CropImageBase)iterator.next();
            Matrix itemMatrix = item.getMatrix();
            itemMatrix.postConcat(transform);
            item.setMatrix(itemMatrix);
            item.applyGesture(0.0F, 0.0F, childScale, false, firstPoint, secondPoint);
        }

    }

    /** Draws each item onto a copy of the bitmap where it shows on screen, and shows the copy. */
    public void compositeBitmaps(ArrayList<com.torvevan.modfuts.crop.CropImageBase> items) {
        // A mutable ARGB_8888 copy is needed for the Canvas to draw on, and the current bitmap
        // itself is not drawn into.
        Bitmap result = this.bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Item matrices map to screen space. Posting the inverse of the main matrix after each one
        // maps the item into bitmap pixels, so it lands where it was shown.
        Matrix inverse = new Matrix();
        this.matrix.invert(inverse);
        for (com.torvevan.modfuts.crop.CropImageBase item : items) {
            Matrix itemMatrix = new Matrix(item.getMatrix());
            itemMatrix.postConcat(inverse);
            // The paint is shared, so its alpha is set again for each item.
            paint.setAlpha(item.getAlpha());
            canvas.drawBitmap(item.getBitmap(), itemMatrix, paint);
        }
        // setBitmap also realigns the watermark to the new bitmap.
        this.setBitmap(result);
    }

    /**
     * Passes the current watermark to the base compositeWith; it is null when no watermark is set.
     */
    public Bitmap getCompositeBitmap() {
        return this.compositeWith(this.watermark);
    }

    /**
     * Lets keepInBounds adjust the main matrix, then moves the items by the same change: the
     * inverse of the matrix before, followed by the matrix after. The snapshot is copied first, so
     * the inverse describes the state before keepInBounds. resetTransformInternal repeats these
     * steps.
     */
    public void resetTransform() {
        Matrix previous = new Matrix(this.matrix);
        Matrix inverse = new Matrix();
        previous.invert(inverse);
        this.keepInBounds();
        Matrix change = new Matrix(inverse);
        change.postConcat(this.matrix);
        this.host.applyMatrixToItems(change);
    }

    protected void resetTransformInternal() {
        Matrix previous = new Matrix(this.matrix);
        Matrix inverse = new Matrix();
        previous.invert(inverse);
        this.keepInBounds();
        Matrix change = new Matrix(inverse);
        change.postConcat(this.matrix);
        this.host.applyMatrixToItems(change);
    }

    public GestureDetector getGestureDetector() {
        return this.gestureDetector;
    }

    /**
     * Returns the view's area offset by the margins: margins 20 and 40 with a 1000x800 view give
     * (20, 40, 1020, 840).
     */
    public Rect getBounds() {
        return new Rect(this.horizontalMargin, this.verticalMargin, this.horizontalMargin + this.viewWidth, this.viewHeight + this.verticalMargin);
    }

    /**
     * Every callback except onSingleTapUp does nothing and returns false.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent first, MotionEvent second, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent first, MotionEvent second, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    /**
     * A tap hands touch handling back to the host; the method still returns false.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (this.host != null) {
            this.host.enableTouch();
        }

        return false;
    }
}
