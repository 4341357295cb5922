/*
 * Sharpening editor. perform shows a progress dialog and builds a fully sharpened copy of
 * screenBitmapCopy on a pool thread. Every later bar value blends that copy with the original,
 * using value/100 as the weight, and shows the result in the ground image. The first blend, at 50,
 * runs once sharpening succeeds. onOk and onCancel detach the menu and recycle the sharpened copy.
 */
package com.torvevan.modfuts.effectlib;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.garrilix.lib.filters.CMTProcessor;

import com.torvevan.modfuts.crop.DegreeBarController;
import com.torvevan.modfuts.crop.EditorPanel;
import com.torvevan.modfuts.crop.ImageFilters;
import com.torvevan.modfuts.crop.UnshapeMenuLayout;

public class GlobalUnsharpEffect extends GlobalEffect {

	/**
	 * This is null until SharpenTask assigns it and again after releaseResources, which lets
	 * update ignore bar moves in those windows.
	 */
	private Bitmap sharpenedBitmap;
	protected Dialog progressDialog;
	private UnshapeMenuLayout unsharpMenu = null;

	public GlobalUnsharpEffect(EditorPanel screenControl) {
		super(screenControl);

	}

	private void releaseResources() {
		if (unsharpMenu != null) {
			removeMenuLayout(unsharpMenu);
			unsharpMenu = null;
		}
		
		if (sharpenedBitmap != null) {
			sharpenedBitmap.recycle();
			sharpenedBitmap = null;
		}

	}

	@Override
	public boolean onCancel() {

		releaseResources();

		return super.onCancel();
	}

	@Override
	public boolean onOk() {

		releaseResources();

		return super.onOk();
	}

	@Override
	public void perform() {

		super.perform();

		unsharpMenu = new UnshapeMenuLayout(getLayoutController().getActivity(), null);

		addMenuLayout(unsharpMenu);

		// The bar starts at 50, the same value finishSharpen uses for the first blend.
		new DegreeBarController(unsharpMenu.getDegreeBarLayout(), this, 50);

		progressDialog = getLayoutController().createProgressDialog();
		progressDialog.show();
		new SharpenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	public void stopUpdate(int newValue, boolean isFromUser) {
		update(newValue);
	}

	@Override
	public void update(int newValue) {
		// blend the sharpened copy with the original by the bar value
		if (sharpenedBitmap != null) {
			// A bar value of 50 becomes a weight of 0.5 and 100 becomes 1.0; if blend returns
			// null, the current image stays on screen.
			Bitmap temp = ImageFilters.blend(sharpenedBitmap, screenBitmapCopy,
					newValue / 100.0, getScreenControl());

			if (temp != null) {
				getGroundImage().setBitmap(temp);
				getGroundImage().refreshView();
			}
		}
	}

	protected class SharpenTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... arg0) {
			return sharpenInBackground(arg0);
		}

		protected Boolean sharpenInBackground(Void... arg0) {
			try {
				// The copy is mutable so that setPixels below can write the sharpened pixels into
				// it.
				sharpenedBitmap = screenBitmapCopy.copy(screenBitmapCopy.getConfig(), true);

				int width = screenBitmapCopy.getWidth();
				int height = screenBitmapCopy.getHeight();
				int[] mPixels = new int[width * height];
				screenBitmapCopy.getPixels(mPixels, 0, width, 0, 0, width, height);
				CMTProcessor.sharpenEffect(mPixels, width, height, 6);
				sharpenedBitmap.setPixels(mPixels, 0, width, 0, 0, width, height);

				return true;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			finishSharpen(result);
		}

		protected void finishSharpen(Boolean success) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// On failure the dialog still closes, but no first blend is drawn.
			if (success) {
				update(50);
			}
		}

	}
}
