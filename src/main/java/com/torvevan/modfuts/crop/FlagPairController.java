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
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Context context = view.getContext();
        this.container = host.getContainer();

        ImageView convertView = new ImageView(context);
        convertView.setLayoutParams(params);
        convertView.setScaleType(ImageView.ScaleType.MATRIX);
        Bitmap convertBitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.flag_convert_n)).getBitmap();
        this.convertFlag = new CropImageBase(convertView, convertBitmap, host);
        // Rotation and scaling are turned off so the flag keeps its bitmap size on screen.
        this.convertFlag.setRotateEnabled(Boolean.valueOf(false));
        this.convertFlag.setScaleEnabled(Boolean.valueOf(false));
        this.container.addView(this.convertFlag.imageView);
        this.convertFlag.imageView.setVisibility(View.INVISIBLE);

        ImageView editView = new ImageView(context);
        editView.setLayoutParams(params);
        editView.setScaleType(ImageView.ScaleType.MATRIX);
        Bitmap editBitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.flag_edit_n)).getBitmap();
        this.editFlag = new CropImageBase(editView, editBitmap, host);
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
    private void showEditFlag(CropImageBase base)
    {
        Point p = CropPoint.mapPoint(new Point(0, base.bitmapHeight), base.getMatrix());
        Matrix m = new Matrix();
        m.postTranslate(p.x - this.editFlag.bitmapWidth / 2, p.y - this.editFlag.bitmapHeight / 2);
        this.editFlag.setMatrix(m);
        this.editFlag.imageView.bringToFront();
        this.editFlag.imageView.setVisibility(View.VISIBLE);
    }

    private void hideEditFlag()
    {
        if (this.editFlag != null)
            this.editFlag.imageView.setVisibility(View.GONE);
    }

    /**
     * Same as showEditFlag, but places the convert flag at the mapped top-right corner
     * (bitmapWidth, 0).
     */
    private void showConvertFlag(CropImageBase base)
    {
        Point p = CropPoint.mapPoint(new Point(base.bitmapWidth, 0), base.getMatrix());
        Matrix m = new Matrix();
        m.postTranslate(p.x - this.convertFlag.bitmapWidth / 2, p.y - this.convertFlag.bitmapHeight / 2);
        this.convertFlag.setMatrix(m);
        this.convertFlag.imageView.bringToFront();
        this.convertFlag.imageView.setVisibility(View.VISIBLE);
    }

    private void hideConvertFlag()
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
        showConvertFlag(base);
        showEditFlag(base);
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
        hideEditFlag();
        hideConvertFlag();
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
