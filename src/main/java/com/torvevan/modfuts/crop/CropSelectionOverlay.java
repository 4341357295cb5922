/*
 * Marks one host item as selected by drawing a white outline bitmap over it with the item's own
 * matrix, showing a thumbnail centred on the item's translation, and moving this object's own
 * image so it is centred on the item's bottom-right bounds corner. selectIndex drives all three
 * steps and records the choice in host.selectedIndex. resetSelection undoes them and sets the
 * index to -1. autoSelectLatest is shared mode state: a successful selection turns it on, a reset
 * turns it off, and toggleAutoMode flips it and then either selects the host's last item or
 * resets.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * This overlay marks the selected host item. It draws a white outline over that item, shows a
 * thumbnail at the item's translation, and moves its own image (the rotate control) to the
 * item's bottom-right corner.
 */
public class CropSelectionOverlay extends CropImageBase {
    protected RelativeLayout container;
    protected CropImageBase thumbnail;
    /**
     * Read only by applyAutoMode after toggleAutoMode has flipped it, so the toggle acts on the
     * new value.
     */
    public boolean autoSelectLatest = true;
    private ImageView overlayView;
    private Bitmap overlayBitmap;

    public CropSelectionOverlay(ImageView imageView, Bitmap originalBitmap, ImageView thumbnailImageView, Bitmap thumbnailBitmap, CropEditor host) {
        super(imageView, originalBitmap, host);
        container = host.getContainer();
        // The thumbnail is added to the container once, here, and starts hidden; hitsThumbnail
        // reports no hit until a selection has made it visible.
        thumbnail = new CropImageBase(thumbnailImageView, thumbnailBitmap, host);
        thumbnail.setRotateEnabled(false);
        thumbnail.setScaleEnabled(false);
        container.addView(thumbnail.imageView);
        thumbnail.imageView.setVisibility(View.INVISIBLE);

        this.setRotateEnabled(false);
        this.setScaleEnabled(false);
    }

    private void showThumbnailAt(CropImageBase item) {
        float[] values = new float[9];
        item.getMatrix().getValues(values);
        // The translation is truncated to whole pixels and the thumbnail is centred on it. For
        // example, a translation of (120.7, 40.2) with a 100x60 thumbnail gives an offset of (120
        // - 50, 40 - 30) = (70, 10).
        double x = (int) values[Matrix.MTRANS_X];
        double y = (int) values[Matrix.MTRANS_Y];
        Matrix matrix = new Matrix();
        matrix.postTranslate(((int) x) - thumbnail.bitmapWidth / 2, ((int) y) - thumbnail.bitmapHeight / 2);
        thumbnail.setMatrix(matrix);
        thumbnail.imageView.bringToFront();
        thumbnail.imageView.setVisibility(View.VISIBLE);
    }

    private void applyAutoMode() {
        if (autoSelectLatest) {
            // With an empty item list the index is -1, so selectIndex throws
            // IllegalArgumentException.
            selectIndex(host.getItems().size() - 1);
        } else {
            resetSelection();
        }
    }

    private void drawOverlay(CropImageBase item) {
        // A zero-sized item is skipped because a bitmap can't be created with zero width or
        // height.
        if (item.bitmapWidth == 0 || item.bitmapHeight == 0) {
            return;
        }
        // The first call creates the overlay view and adds it to the container once. Later calls
        // reuse that view and only replace its bitmap. On this first path the stroke keeps
        // createStrokePaint's width of 8 in bitmap units.
        if (overlayView == null) {
            overlayView = new ImageView(imageView.getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(viewWidth, viewHeight);
            overlayView.setLayoutParams(layoutParams);
            overlayView.setScaleType(ImageView.ScaleType.MATRIX);
            overlayBitmap = Bitmap.createBitmap(item.bitmapWidth, item.bitmapHeight, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(overlayBitmap);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Paint outlinePaint = createStrokePaint();
            // The rectangle ends one pixel inside the bitmap. The stroke is centred on the
            // rectangle's edges, so the part that falls outside the bitmap is clipped.
            canvas.drawRect(new Rect(0, 0, item.bitmapWidth - 1, item.bitmapHeight - 1), outlinePaint);
            overlayView.setImageBitmap(overlayBitmap);
            container.addView(overlayView);
        } else {
            overlayBitmap = Bitmap.createBitmap(item.bitmapWidth, item.bitmapHeight, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(overlayBitmap);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            float[] matrixValues = new float[9];
            item.matrix.getValues(matrixValues);
            // For a rotation by angle θ at scale s, MSCALE_X is s·cosθ and MSKEW_X is -s·sinθ, so
            // the square root gives s whatever the rotation. For example, at scale 2 the stroke is
            // 4 bitmap pixels, which shows as 8 pixels on screen.
            float scaleX = matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MSKEW_X] * matrixValues[Matrix.MSKEW_X];
            float scale = (float) Math.sqrt(scaleX);
            Paint outlinePaint = createStrokePaint();
            // keep the outline width constant on screen
            outlinePaint.setStrokeWidth(8.0F / scale);
            canvas.drawRect(new Rect(0, 0, item.bitmapWidth - 1, item.bitmapHeight - 1), outlinePaint);
            overlayView.setImageBitmap(overlayBitmap);
        }
        // Using the item's matrix makes the outline follow the item's position, rotation and
        // scale.
        overlayView.setImageMatrix(item.matrix);
        overlayView.bringToFront();
        overlayView.setVisibility(View.VISIBLE);
    }

    private Paint createStrokePaint() {
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.argb(0xD8, 0xFF, 0xFF, 0xFF));
        paint.setStrokeWidth(8.0F);
        return paint;
    }

    private void hideOverlay() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    private void hideThumbnail() {
        if (thumbnail != null) {
            thumbnail.imageView.setVisibility(View.GONE);
        }
    }

    public void selectIndex(int index) {
        // An out-of-range index throws. A valid index whose item is not visible returns silently
        // and leaves the previous selection unchanged.
        if (index < 0 || index >= host.getItems().size()) {
            throw new IllegalArgumentException();
        }

        CropImageBase item = host.getItems().get(index);
        if (item.getImageView().getVisibility() != View.VISIBLE) {
            return;
        }
        host.selectedIndex = index;
        this.autoSelectLatest = true;
        updateOverlay(item);

        // The control image is centred on the corner. For example, a corner at (300, 200) with a
        // 40x40 control image gives a translation of (280, 180).
        double x = item.getBoundsQuad().bottomRight.x;
        double y = item.getBoundsQuad().bottomRight.y;
        x -= bitmapWidth / 2;
        y -= bitmapHeight / 2;
        matrix.reset();
        matrix.postTranslate((float) x, (float) y);
        imageView.setImageMatrix(matrix);

        // resetSelection removes this image from the container, so it is added back here when it
        // is missing. Otherwise it is only raised to the top.
        int total = container.getChildCount();
        int childIndex = container.indexOfChild(imageView);
        if (childIndex >= 0 && childIndex < total) {
            imageView.bringToFront();
        } else {
            container.addView(imageView);
        }
        imageView.invalidate();
    }

    protected void updateOverlay(CropImageBase item) {
        // Out-of-memory errors and exceptions from bitmap creation are only printed. In that case
        // selectIndex still goes on to place the control image.
        try {
            drawOverlay(item);
            showThumbnailAt(item);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean resetImageView() {
        return super.resetImageView();
    }

    /**
     * Returns true only while the thumbnail is visible, that is, after a selection and before a
     * reset hides it.
     */
    public boolean hitsThumbnail(CropPoint point, int slop) {
        if (thumbnail.getImageView().getVisibility() == View.VISIBLE)
            return thumbnail.isPointInside(point, slop);
        return false;
    }

    public void toggleAutoMode() {
        autoSelectLatest = !autoSelectLatest;
        applyAutoMode();
    }

    public void resetSelection() {
        // -1 marks "no selection". The control image is removed only if it is currently a child of
        // the container.
        host.selectedIndex = -1;
        int total = container.getChildCount();
        int childIndex = container.indexOfChild(imageView);
        if (childIndex >= 0 && childIndex < total) {
            container.removeView(imageView);
        }

        hideOverlay();
        hideThumbnail();
        autoSelectLatest = false;
    }
}
