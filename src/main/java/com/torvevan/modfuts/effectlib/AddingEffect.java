/*
 * Base for effects that place image layers over the ground image. The constructor takes the
 * context, screen layout and history manager from the screen control. perform resets the ground
 * view and shows an optional title toast. onOk composites the screen control's items into the crop
 * view, or refuses when there are none. Layers kept in the layers list can be drawn onto a canvas
 * in image coordinates or recycled.
 */
package com.torvevan.modfuts.effectlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.RelativeLayout;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.crop.GalleryPanel;
import com.torvevan.modfuts.crop.CropImageBase;
import com.torvevan.modfuts.crop.DefaultTouchTracker;
import com.torvevan.modfuts.crop.EditorPanel;
import com.torvevan.modfuts.crop.HistoryManager;
import com.torvevan.modfuts.crop.TouchTracker;
import com.torvevan.modfuts.crop.ToastUtil;

import java.util.ArrayList;

public abstract class AddingEffect extends BaseEffect implements GalleryPanel.OnBitmapReadyListener {
	protected HistoryManager historyManager;
	protected RelativeLayout screenLayout;
	/**
	 * perform shows this as a long toast when it is nonzero. Subclasses set it to 0 to skip the
	 * toast.
	 */
	protected int titleResId = R.string.accessoriesToast;
	protected Context context;
	protected ArrayList<CropImageBase> layers = new ArrayList<CropImageBase>();
	protected TouchTracker touchTracker = new DefaultTouchTracker();
	protected CropImageBase activeLayer = null;

	public AddingEffect(EditorPanel screenControl) {
		super(screenControl);
		context = getGroundImage().getImageView().getContext();
		// The image view's context is cast to the Activity that holds screenLayout.
		screenLayout = (RelativeLayout) ((Activity) context).findViewById(R.id.screenLayout);
		this.historyManager = screenControl.getHistoryManager();
		mShouldDetectFace = true;
	}

	/**
	 * A copy of each layer's matrix is post-multiplied by the inverse of the ground image matrix,
	 * which maps screen placement into image coordinates; the layers keep their own matrices.
	 */
	protected void drawLayers(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		Matrix perspective = createTransform();
		for (int count = 0; count < layers.size(); count++) {
			// Each layer is drawn inside its own try, so a failing layer is logged and the rest
			// are still drawn.
			try {
				CropImageBase layer = layers.get(count);
				Matrix layerMatrix = new Matrix(layer.getMatrix());
				layerMatrix.postConcat(perspective);
				canvas.drawBitmap(layer.getBitmap(), layerMatrix, paint);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The inverse of the ground image matrix maps a screen position back to the image pixel
	 * beneath it.
	 */
	protected Matrix createTransform() {
		Matrix matrix = new Matrix();
		getGroundImage().getMatrix().invert(matrix);
		return matrix;
	}

	private void resetScreen() {
		if (getScreenControl() != null) {
			getScreenControl().reset();
		    getScreenControl().setCropModeEnabled(Boolean.valueOf(false));
			getScreenControl().setShapeModeEnabled(Boolean.valueOf(false));
		}
	}

	@Override
	public CropImageBase onBitmapReady(Bitmap bitmap, Object data) {
		// Ready bitmaps are added as unselected crop items. Null is returned, so no layer goes
		// back to the caller.
		getScreenControl().addCropItem(bitmap, false);
		return null;
	}

	protected void recycleLayers() {
		if (layers.isEmpty() == true)
			return;
		// The screen layout is left holding only the ground image view before layer bitmaps are
		// recycled. The ground image's own bitmap is skipped so it stays usable.
		screenLayout.removeAllViews();
		screenLayout.addView(getGroundImage().getImageView());

		for (int i = 0; i < layers.size(); i++)
			try {
				CropImageBase cropImage = layers.get(i);
				Bitmap bitmap = cropImage.getBitmap();
				if (cropImage != getGroundImage())
					bitmap.recycle();
			}catch (Exception e){
				e.printStackTrace();
			}
		layers.clear();
	}

	@Override
	public boolean onCancel() {
		resetScreen();
		return true;
	}

	@Override
	public boolean onOk() {
		// With no items, a short toast is shown and false is returned, so the caller can keep the
		// effect open.
		if (getScreenControl() != null && !getScreenControl().getItems().isEmpty()) {
			getScreenControl().getCropView().compositeBitmaps(getScreenControl().getItems());
			resetScreen();
			if(mShouldDetectFace){
				// The touch dispatcher is enabled again only when mShouldDetectFace is set, and
				// the constructor sets it to true.
				getScreenControl().getTouchDispatcher().setEnabled(true);
			}
			return true;
		}else{
			ToastUtil.showShort(R.string.no_meterial_added);
			return false;
		}
	}

	@Override
	public void perform() {
		getGroundImage().resetImageView();;
		getGroundImage().setScaleEnabled(Boolean.valueOf(true));
		getGroundImage().setTranslateEnabled(Boolean.valueOf(true));
		try {
			if (titleResId != 0)
				ToastUtil.showLong(titleResId);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
