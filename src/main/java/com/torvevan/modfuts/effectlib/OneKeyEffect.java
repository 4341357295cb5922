/*
 * One-tap filters run through a queue shared by every instance. perform enqueues a FilterTask, and
 * runNextTask starts a task only when none is running, so filters apply one after another. Each
 * task overwrites the working image bitmap in place. It uses a same-size ImageCache entry keyed by
 * the class's simple name, or else computes the filter with applyEffect on a copy and caches the
 * result from a separate thread. onFilterFinished re-enables the back control, clears the running
 * flag and starts the next queued task.
 */
package com.torvevan.modfuts.effectlib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.garrilix.lib.filters.SmoothSkinProcessor;

import com.torvevan.modfuts.crop.CropImageBase;
import com.torvevan.modfuts.crop.EditorPanel;
import com.torvevan.modfuts.crop.TopBarLayout;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class OneKeyEffect extends BaseEffect {

	protected TopBarLayout topBar;
	protected CropImageBase workingImage;
    
	public OneKeyEffect(EditorPanel screenControl) {
		super(screenControl);
		workingImage = null;
		topBar = getLayoutController().getSecondaryTopBar();
		mShouldDetectFace = true;
	}

	/**
	 * These are static, so a task started by one effect holds back every other effect's queued
	 * tasks until it finishes.
	 */
	private static Queue<FilterTask> pendingTasks = new LinkedBlockingQueue<FilterTask>();
	private static boolean running = false;
	protected void runNextTask() {
		if (!running && !pendingTasks.isEmpty()) {
			running = true;
			// The bitmap is read when the task starts, not when it was queued.
			pendingTasks.poll().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					workingImage.getBitmap());
		}
	}

	protected class FilterTask extends AsyncTask<Bitmap, Void, Boolean> {

		private Dialog progressDialog;

		@Override
		protected Boolean doInBackground(Bitmap... arg0) {
			return filterInBackground(arg0);
		}

		protected Boolean filterInBackground(Bitmap... arg0) {
			if (arg0 == null || arg0.length <= 0 || arg0[0] == null
					|| arg0[0].isRecycled()) {
				return false;
			}

			Context context = getActivity();
			String name = effectName();
			Bitmap tempBitmap = ImageCache.loadCachedBitmap(context, name);

			// try to load cached bitmap first
			boolean flag = tempBitmap != null && !tempBitmap.isRecycled();
			// A cached image is used only when its size matches the target; otherwise the effect
			// is computed again.
			flag = (flag && tempBitmap.getWidth() == arg0[0].getWidth() && tempBitmap
					.getHeight() == arg0[0].getHeight());

			// fall back to applying the effect if loading cached bitmap failed
			// for some reason
			if (!flag) {
				try {
					tempBitmap = arg0[0]
							.copy(arg0[0].getConfig(), true);
					// Success here depends only on whether an error or exception is thrown; the
					// boolean that applyEffect returns does not decide the outcome.
					applyEffect(getLayoutController().getActivity(),
							tempBitmap);
				} catch (OutOfMemoryError e) {
					return false;
				} catch (Exception e1) {
					return false;
				}

				try {
					// The cache thread gets its own copy and recycles it after saving, so
					// tempBitmap can be recycled below without waiting for that thread.
					final Bitmap cacheCopy = tempBitmap.copy(tempBitmap.getConfig(),
							true);
					new Thread() {
						@Override
						public void run() {
							if (cacheCopy != null && !cacheCopy.isRecycled()) {
								ImageCache.saveCachedBitmap(context,
										name, cacheCopy);
								cacheCopy.recycle();
							}
						};
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

			if (tempBitmap == null || tempBitmap.isRecycled()) {
				return false;
			}

			try {

				int width = tempBitmap.getWidth();
				int height = tempBitmap.getHeight();

				if (width != arg0[0].getWidth()
						|| height != arg0[0].getHeight()) {
					return false;
				}

				int[] mPixelsCache = new int[width * height];
				tempBitmap.getPixels(mPixelsCache, 0, width, 0, 0,
						width, height);
				arg0[0].setPixels(mPixelsCache,
						0, width, 0, 0, width, height);
				return true;

			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} finally {
				// tempBitmap is recycled on every path; on success its pixels already live in
				// arg0[0].
				tempBitmap.recycle();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onFilterFinished(result);
		}

		@Override
		protected void onPreExecute() {
			topBar.getLeftView().setEnabled(false);
			topBar.getLeftView().setClickable(false);

			// The original-image effect runs without a progress dialog.
			if (!effectName().equals("OneKeyOriginalEffect")) {

				progressDialog = getLayoutController().createProgressDialog();
				progressDialog.show();
			}

			super.onPreExecute();
		}

		protected void onFilterFinished(Boolean success) {

			if (success) {
				workingImage.refreshView();
			}

			topBar.getLeftView().setEnabled(true);
			topBar.getLeftView().setClickable(true);

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			running = false;
			runNextTask();
		}
	}

	protected abstract boolean applyEffect(Context context, Bitmap bitmap);

	protected String effectName() {
		String str = this.toString();
		// This relies on the default Name@hash form of toString: "a.b.OneKeyFoo@1f" gives
		// "OneKeyFoo", which is the cache key.
		return str
				.substring(str.lastIndexOf('.') + 1, str.lastIndexOf('@'));
	}

	protected void cacheEffectName() {
		ImageCache.markCached(effectName());
	}

	@Override
	public boolean onCancel() {

		SmoothSkinProcessor.a();

		ImageCache.clearCache();
		getScreenControl().getContainer().removeAllViews();
		getScreenControl().addViewToContainer(getGroundImage().getImageView());

		return true;
	}

	@Override
	public boolean onOk() {

		SmoothSkinProcessor.a();

		ImageCache.clearCache();
		getScreenControl().getContainer().removeAllViews();
		getScreenControl().addViewToContainer(getGroundImage().getImageView());

		// The constructor sets mShouldDetectFace to true, so touch dispatch is re-enabled unless a
		// subclass changes it.
		if (mShouldDetectFace) {
			getScreenControl().getTouchDispatcher().setEnabled(true);
		}

		return true;
	}

	@Override
	public void perform() {

		// The ground image is captured once, and later perform calls reuse it.
		if (workingImage == null) {
			workingImage = getGroundImage();
		}
		pendingTasks.add(new FilterTask());
		runNextTask();
	}
}
