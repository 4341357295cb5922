/*
 * Adds two small marker icons, built from the flag_convert_n and flag_edit_n drawables, to a crop
 * selection overlay. Both are fixed-size CropImageBase items placed in the host's container and
 * hidden at first. Each time updateOverlay runs for a selected item, the convert flag is centred
 * on the item's mapped top-right corner and the edit flag on its bottom-left corner, and
 * resetSelection hides both again. onConvertTouch and onEditTouch hit-test a touch against the
 * flags only while they are visible.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvevan.modfuts.R;

public class FlagPairController extends CropSelectionOverlay {
    CropImageBase editFlag = null;
    CropImageBase convertFlag = null;

    public FlagPairController(ImageView view, Bitmap bitmap, ImageView imageView, Bitmap strokeBitmap, CropEditor host)
    {
        super(view, bitmap, imageView, strokeBitmap, host);
        ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(-2, -2);
        Context context = view.getContext();
        this.container = host.getContainer();

        ImageView f2 = new ImageView(context);
        f2.setLayoutParams(l);
        f2.setScaleType(ImageView.ScaleType.MATRIX);
        Bitmap bp2 = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.flag_convert_n)).getBitmap();
        this.convertFlag = new CropImageBase(f2, bp2, host);
        // Rotation and scaling are turned off so the flag keeps its bitmap size on screen.
        this.convertFlag.setRotateEnabled(Boolean.valueOf(false));
        this.convertFlag.setScaleEnabled(Boolean.valueOf(false));
        this.container.addView(this.convertFlag.imageView);
        this.convertFlag.imageView.setVisibility(View.INVISIBLE);

        ImageView f1 = new ImageView(context);
        f1.setLayoutParams(l);
        f1.setScaleType(ImageView.ScaleType.MATRIX);
        Bitmap bp1 = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.flag_edit_n)).getBitmap();
        this.editFlag = new CropImageBase(f1, bp1, host);
        this.editFlag.setRotateEnabled(Boolean.valueOf(false));
        this.editFlag.setScaleEnabled(Boolean.valueOf(false));
        this.container.addView(this.editFlag.imageView);
        this.editFlag.imageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Maps the item's bottom-left corner (0, bitmapHeight) through its matrix and centres the edit
     * flag there. For example, a mapped point (300, 520) with a 40x40 flag gives a translation of
     * (280, 500).
     */
    private void showThumbnailAt(CropImageBase base)
    {
        float[] v = new float[9];
        base.getMatrix().getValues(v);
        Point p = CropPoint.mapPoint(new Point(0, base.bitmapHeight), base.getMatrix());
        Matrix m = new Matrix();
        m.postTranslate(p.x - this.editFlag.bitmapWidth / 2, p.y - this.editFlag.bitmapHeight / 2);
        this.editFlag.setMatrix(m);
        this.editFlag.imageView.bringToFront();
        this.editFlag.imageView.setVisibility(View.VISIBLE);
    }

    private void applyAutoMode()
    {
        if (this.editFlag != null)
            this.editFlag.imageView.setVisibility(View.GONE);
    }

    /**
     * Same as showThumbnailAt, but places the convert flag at the mapped top-right corner
     * (bitmapWidth, 0).
     */
    private void drawOverlay(CropImageBase base)
    {
        float[] v = new float[9];
        base.getMatrix().getValues(v);
        Point p = CropPoint.mapPoint(new Point(base.bitmapWidth, 0), base.getMatrix());
        Matrix m = new Matrix();
        m.postTranslate(p.x - this.convertFlag.bitmapWidth / 2, p.y - this.convertFlag.bitmapHeight / 2);
        this.convertFlag.setMatrix(m);
        this.convertFlag.imageView.bringToFront();
        this.convertFlag.imageView.setVisibility(View.VISIBLE);
    }

    private void createStrokePaint()
    {
        if (this.convertFlag != null)
            this.convertFlag.imageView.setVisibility(View.GONE);
    }

    @Override
    protected void updateOverlay(CropImageBase base)
    {
        // Super runs first so the item's own overlay is updated before the flags are brought in
        // front of it. The edit flag is moved last, so it ends up topmost.
        super.updateOverlay(base);
        drawOverlay(base);
        showThumbnailAt(base);
    }

    public boolean onConvertTouch(CropPoint p, int type)
    {
        boolean result = false;
        // A flag that is invisible or gone never counts as hit.
        if (this.convertFlag.getImageView().getVisibility() == View.VISIBLE) {
            result = this.convertFlag.isPointInside(p, Integer.valueOf(type)).booleanValue();
        }
        return result;
    }

    @Override
    public void resetSelection()
    {
        super.resetSelection();
        // These two calls set the flags to GONE, so later touches miss them until updateOverlay
        // shows them again.
        applyAutoMode();
        createStrokePaint();
    }

    public boolean onEditTouch(CropPoint p, int type)
    {
        boolean result = false;
        if (this.editFlag.getImageView().getVisibility() == View.VISIBLE) {
            result = this.editFlag.isPointInside(p, Integer.valueOf(type)).booleanValue();
        }
        return result;
    }
}
