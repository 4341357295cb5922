/*
 * Base for effects that work on a snapshot of the whole screen. perform() resets the ground image
 * view, turns off its pan and zoom, and takes the screen bitmap and a second bitmap made from it;
 * onOk and onCancel recycle that second bitmap. Subclasses read screenBitmapCopy only after
 * super.perform() has run.
 */
package com.torvevan.modfuts.effectlib;

import android.graphics.Bitmap;

import com.torvevan.modfuts.crop.DefaultTouchTracker;
import com.torvevan.modfuts.crop.DegreeBarController;
import com.torvevan.modfuts.crop.EditorPanel;
import com.torvevan.modfuts.crop.TouchTracker;

public abstract class GlobalEffect extends BaseEffect implements DegreeBarController.DegreeBarListener{

	protected Bitmap screenBitmap;
	protected Bitmap screenBitmapCopy=null;
	protected TouchTracker touchInfo = new DefaultTouchTracker();
	protected int editState = 0;
	
	public GlobalEffect(EditorPanel panel) {
		super(panel);
	}

	/**
	 * Maps num within [min, max] to 0–100 in integer arithmetic, truncating; needs max > min. E.g.
	 * (360, 128, 1280) gives 23200/1152 = 20.
	 */
	protected int toPercent(int num, int min, int max) {
		return ((num - min) * 100) / (max - min);
	}
	
	/**
	 * Inverse of toPercent, also truncating, so round trips can drift: (20, 128, 1280) gives 230 +
	 * 128 = 358.
	 */
	protected int fromPercent(int percent, int min, int max) {
		return (percent * (max - min)) / 100 + min;
	}
	
	@Override
	public boolean onCancel() {
		if(screenBitmapCopy!=null){
			screenBitmapCopy.recycle();
			screenBitmapCopy=null;
		}
		return true;
	}
	
	@Override
	public boolean onOk() {
		if(screenBitmapCopy!=null){
			screenBitmapCopy.recycle();
			screenBitmapCopy=null;
		}
		return true;
	}

	@Override
	public void perform() {
		setNewStateBack();
		getGroundImage().resetImageView();
		getGroundImage().setTranslateEnabled(false);
		getGroundImage().setScaleEnabled(false);
		try {
			screenBitmap= this.getScreenControl().getCurrentBitmap();
			// If this runs out of memory, the error is logged and screenBitmapCopy stays null.
			screenBitmapCopy=Bitmap.createBitmap(this.getScreenControl().getCurrentBitmap());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
}
