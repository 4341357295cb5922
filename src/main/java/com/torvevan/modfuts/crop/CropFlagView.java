/*
 * Keeps a flag marker on the selected overlay's top-right corner, on top of the crop selection
 * behavior this class inherits. The constructor builds a flag image that cannot rotate or scale,
 * adds it to the editor's container and leaves it invisible. Each overlay update moves the flag to
 * the mapped corner and shows it, and resetting the selection hides it again.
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

public class CropFlagView extends CropSelectionOverlay {
	CropImageBase flagView;
	public CropFlagView(ImageView imageView, Bitmap thumb, ImageView checkerboardView, Bitmap checkerboard, CropEditor editor) {
		super(imageView, thumb,checkerboardView, checkerboard, editor);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		
	    Context context = imageView.getContext();
	    container = editor.getContainer();
	    
	    ImageView btn = new ImageView(context);
        btn.setLayoutParams(layoutParams);
        btn.setScaleType(ImageView.ScaleType.MATRIX);

        flagView = new CropImageBase(btn,
        		((BitmapDrawable) context.getResources().getDrawable(R.drawable.flag_convert_n)).getBitmap(),
        		editor);

        flagView.setRotateEnabled(false);
        flagView.setScaleEnabled(false);

        container.addView(flagView.imageView);
        flagView.imageView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Maps the thumb bitmap's top-right corner (bitmapWidth, 0) through its matrix, then shifts
	 * the flag by half its bitmap size so that its center sits on that point. For example, a
	 * corner mapped to (300, 120) with a 40×40 flag gives a translation of (280, 100).
	 */
	private void showFlagAt(CropImageBase thumb) {
		

		float[] values = new float[9];
		thumb.getMatrix().getValues(values);

		
		Point corner = new Point(thumb.bitmapWidth,0);

		Point displayCorner = CropPoint.mapPoint(corner,thumb.getMatrix());
		
		Matrix m = new Matrix();
		m.postTranslate(displayCorner.x - flagView.bitmapWidth/2, displayCorner.y-flagView.bitmapHeight/2);
		flagView.setMatrix(m);

		// Raising the flag keeps it drawn above any overlays added to the container after it.
		flagView.imageView.bringToFront();
		flagView.imageView.setVisibility(View.VISIBLE);
	}
	
	private void hideFlag() {
		if (flagView != null) {
			flagView.imageView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void updateOverlay(CropImageBase overlay) {
		super.updateOverlay(overlay);
		showFlagAt(overlay);
	}

	/**
	 * Reports a hit only while the flag is VISIBLE, so the INVISIBLE flag after construction and
	 * the GONE flag after a reset both return false.
	 */
	public boolean hitTest(CropPoint point, int slop) {
		if (flagView.getImageView().getVisibility() == View.VISIBLE) {
			return flagView.isPointInside(point, slop);
		}
		return false;
	}

	/**
	 * Runs the inherited reset first and then hides the flag. A later overlay update shows the
	 * flag again.
	 */
	@Override
	public void resetSelection() {
		super.resetSelection();
		hideFlag();
	}
}
