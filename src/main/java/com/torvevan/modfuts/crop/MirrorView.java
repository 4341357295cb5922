/*
 * Shows a bitmap and draws onto it through the public canvas. onBitmapReady makes a delivered
 * bitmap both the image shown and the canvas target. commitBitmap draws onto that target and
 * records the result as an undo snapshot.
 */
package com.torvevan.modfuts.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class MirrorView extends ImageView implements BitmapCallback {

	public Canvas canvas;
	public Bitmap bitmap;
	private EditorPanel bitmapManager;

	public void commitBitmap(Bitmap bmp) {
		// Drawn at identity, pixel for pixel from the top-left. The push is not forced, so
		// OverlayHistory may skip it while saves are pending.
		canvas.drawBitmap(bmp, new Matrix(), new AlphaPaint());
		bitmapManager.getOverlayController().push(bitmap, false);
	}
	
	@Override
	public void onBitmapReady(Bitmap bmp) {
		// A null or recycled bitmap is ignored and the current one is kept.
		if (bmp != null && !bmp.isRecycled()) {
			try {
				bitmap = bmp;
				setImageBitmap(bitmap);
				canvas.setBitmap(bitmap);
				invalidate();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	protected MirrorView(Context context) {
		super(context);
	}
	
}
