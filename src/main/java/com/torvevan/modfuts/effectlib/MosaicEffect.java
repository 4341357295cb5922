/*
 * Brush effect whose brushes paint from a prepared source bitmap: a block mosaic, a stack-blurred
 * copy, or the plain composite. Each source is built by drawing the ground image and then the
 * current ink canvas into a new ARGB_8888 bitmap. chooseBrush runs BrushApplyTask, which builds
 * the source that matches the brush type and hands it to the brush or the ink canvas. Afterwards
 * it closes the progress dialog and syncs the pen and menu. Building the mosaic bitmap or the
 * painting bitmap recycles the other one.
 */
package com.torvevan.modfuts.effectlib;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.crop.AlphaPaint;
import com.torvevan.modfuts.crop.BottomItemLayout;
import com.torvevan.modfuts.crop.BrushItem;
import com.torvevan.modfuts.crop.BrushTask;
import com.torvevan.modfuts.crop.EditorPanel;
import com.torvevan.modfuts.crop.FeatureFlags;
import com.torvevan.modfuts.crop.StackBlur;

public class MosaicEffect extends DrawEffect {
	/**
	 * Source bitmap for type 8 and 11 brushes; it is replaced on each rebuild and recycled when a
	 * painting bitmap is built.
	 */
	private Bitmap mMosaicBitmap;
	private Bitmap mPaintingBitmap;
	/**
	 * Side length of each mosaic block, in pixels.
	 */
	private static final int MOSAIC_RANGE = 12;

	public MosaicEffect(EditorPanel pScreenControl) {
		super(pScreenControl);
		INITIAL_PEN_WIDTH = 25;
	}

	/**
	 * Pixelates data in place (a row-major width x height array) and returns the same array. The
	 * image is walked in range x range blocks. Each of the four bytes of a pixel is averaged
	 * separately over the block, and that average is written to every pixel in the block. Blocks
	 * at the right and bottom edges shrink to fit: with width 30 and range 12, columns start at 0,
	 * 12 and 24, and the last block covers only columns 24 to 29.
	 */
	private int[] mosaic(int[] data, int width, int height, int range) {
		int i, j;
		int dx, dy;
		int r, g, b, alpha;
		int cr, color;
		int row, col;
		// limitH works out to height-1 and limitW to width-1, the last row and column.
		int limitH = data.length / width - 1;
		int limitW = data.length / height - 1;

		// The loop steps by row + 1, the height of the block just done, so blocks never overlap.
		for (i = 0; i <= limitH; i += (row + 1)) {
			if (i + range - 1 <= limitH) {
				row = range - 1;
			} else {
				row = limitH - i;
			}

			for (j = 0; j <= limitW; j += (col + 1)) {
				if (j + range - 1 <= limitW) {
					col = range - 1;
				} else {
					col = limitW - j;
				}
				r = g = b = alpha = 0;
				cr = color = 0;

				for (dy = 0; dy <= row; ++dy) {
					for (dx = 0; dx <= col; ++dx) {
						color = data[(dy + i) * width + (j + dx)];

						// The bytes are taken out at shifts of 24, 16, 8 and 0 and put back at the
						// same shifts in cr, so each byte keeps its position in the pixel.
						r += ((color >> 24) & 0x000000FF);
						g += ((color >> 16) & 0x000000FF);
						b += ((color >> 8) & 0x000000FF);
						alpha += (color & 0x000000FF);
					}
				}

				r /= ((row + 1) * (col + 1));
				g /= ((row + 1) * (col + 1));
				b /= ((row + 1) * (col + 1));
				alpha /= ((row + 1) * (col + 1));
				cr = (r << 24) | (g << 16) | (b << 8) | alpha;

				for (dy = 0; dy <= row; ++dy) {
					for (dx = 0; dx <= col; ++dx) {
						data[(dy + i) * width + (j + dx)] = cr;
					}
				}
			}
		}

		return data;
	}

	private void updateMosaicBitmap() {
		try {
			if (getGroundImage() != null && getGroundImage().getBitmap() != null) {
				// The painting bitmap is recycled first, so only one full-size working bitmap
				// stays alive next to the new mosaic.
				if (null != mPaintingBitmap && !mPaintingBitmap.isRecycled()) {
					mPaintingBitmap.recycle();
					mPaintingBitmap = null;
				}
				mMosaicBitmap = Bitmap.createBitmap(getGroundImage().getBitmap().getWidth(),
						getGroundImage().getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(mMosaicBitmap);
				AlphaPaint paint = new AlphaPaint();

				// Ink strokes are drawn over the ground image, so the mosaic also pixelates what
				// has already been painted.
				canvas.drawBitmap(getGroundImage().getBitmap(), new Matrix(),
						paint);
				canvas.drawBitmap(inkCanvas.bitmap, new Matrix(), paint);

				int[] mPixelsGroundMosaic = new int[mMosaicBitmap.getWidth()
						* mMosaicBitmap.getHeight()];
				mMosaicBitmap.getPixels(mPixelsGroundMosaic, 0,
						mMosaicBitmap.getWidth(), 0, 0, mMosaicBitmap.getWidth(),
						mMosaicBitmap.getHeight());
				mosaic(mPixelsGroundMosaic, mMosaicBitmap.getWidth(),
						mMosaicBitmap.getHeight(), MOSAIC_RANGE);
				mMosaicBitmap.setPixels(mPixelsGroundMosaic, 0,
						mMosaicBitmap.getWidth(), 0, 0, mMosaicBitmap.getWidth(),
						mMosaicBitmap.getHeight());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	private void updateMosaicBlurBitmap() {
		try {
			if (getGroundImage() != null && getGroundImage().getBitmap() != null) {
				if (null != mPaintingBitmap && !mPaintingBitmap.isRecycled()) {
					mPaintingBitmap.recycle();
					mPaintingBitmap = null;
				}
				mMosaicBitmap = Bitmap.createBitmap(getGroundImage().getBitmap().getWidth(),
						getGroundImage().getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(mMosaicBitmap);
				AlphaPaint paint = new AlphaPaint();

				canvas.drawBitmap(getGroundImage().getBitmap(), new Matrix(),
						paint);
				canvas.drawBitmap(inkCanvas.bitmap, new Matrix(), paint);

				// Blurring with parameter 50 takes the place of the pixelation step, and the
				// result replaces the composite reference.
				mMosaicBitmap = StackBlur.stackBlurBitmap(mMosaicBitmap, 50);// blur
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	private void updatePaintingBitmap() {
		try {
			if (getGroundImage() != null && getGroundImage().getBitmap() != null) {
				if (null != mMosaicBitmap && !mMosaicBitmap.isRecycled()) {
					mMosaicBitmap.recycle();
					mMosaicBitmap = null;
				}
				// This is the plain composite with no filter; it becomes the ink canvas ground
				// base for type 10 brushes.
				mPaintingBitmap = Bitmap.createBitmap(getGroundImage().getBitmap().getWidth(),
						getGroundImage().getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(mPaintingBitmap);
				AlphaPaint paint = new AlphaPaint();

				canvas.drawBitmap(getGroundImage().getBitmap(), new Matrix(),
						paint);
				canvas.drawBitmap(inkCanvas.bitmap, new Matrix(), paint);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setNewStateBack() {
		// Marks the mosaic entry as seen, then clears the edit button's new badge when the flag
		// reads as shown, and opens the catalog for that button; any failure is only logged.
		FeatureFlags.setMosaicNewShown(true);

		try {
			if (FeatureFlags.isMosaicNewShown()) {
				((BottomItemLayout) (getLayoutController().getBottomMenu()
						.findViewById(R.id.edit_button_layout)))
						.setNew(false);
			}
			getLayoutController().openCatalogForView(getLayoutController().getBottomMenu()
					.findViewById(R.id.edit_button_layout));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void addCheckPoint() {
		// the index to the default brush
		if(defaultBrushId>=0) defaultBrushPosition = mAdapter.findBrushIndex(defaultBrushId);

		if (mAdapter.getBrushAt(defaultBrushPosition) != null) {
			chooseBrush(mAdapter.getBrushAt(defaultBrushPosition));
			mAdapter.setSelectedIndex(defaultBrushPosition);

			// draw new ink canvas bitmap
			getLayoutController().getOverlayController().push(inkCanvas.bitmap, false);
		}

	}

	@Override
	protected void addInkCanvas() {
		inkCanvas = getScreenControl().createOverlayView();
	}

	@Override
	protected void chooseBrush(BrushItem p_Brush) {
		if (p_Brush != null) {
			// Null brushes are ignored; otherwise the source bitmap is rebuilt by a task on the
			// BrushTask thread pool.
			new BrushApplyTask(p_Brush).executeOnExecutor(BrushTask.THREAD_POOL_EXECUTOR, new Object[0]);
		}
	}

	@Override
	protected void drawInkCanvas() {
		getScreenControl().drawOverBitmap(
				inkCanvas.bitmap);
	}

	@Override
	protected void saveBrush(BrushItem p_Brush) {
		FeatureFlags.setLastMosaicBrush(p_Brush.getProductId());
	}

	private class BrushApplyTask extends BrushTask {
		private BrushItem brush;
		private Dialog progressDialog;

		public BrushApplyTask(BrushItem p_Brush) {
			brush = p_Brush;
		}

		@Override
		protected Object applyBrushInBackground(Object[] params) {
			// Types 8 and 11 give the brush its own source bitmap, and type 10 replaces the ink
			// canvas ground base; any other type builds nothing.
			if (brush.getBrushType() == 8) { // mosaic
				updateMosaicBitmap();
				brush.setBitmap(mMosaicBitmap);
				if (null == mMosaicBitmap) {
				}
			} else if (brush.getBrushType() == 11) { // blurred mosaic
				updateMosaicBlurBitmap();
				brush.setBitmap(mMosaicBitmap);
				if (null == mMosaicBitmap) {
				}
			} else if (brush.getBrushType() == 10) { // painting
				updatePaintingBitmap();
				if (null != mPaintingBitmap) {
					inkCanvas.setGroundBaseBitmap(mPaintingBitmap);
				}
			}

			return null;
		}

		@Override
		protected void showBrushProgress() {
			super.showBrushProgress();

			progressDialog = getLayoutController().createProgressDialog();
			progressDialog.show();
		}

		@Override
		protected void onBrushApplied(Object result) {

			super.onBrushApplied(result);

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (mMenuLayout != null) {
				inkCanvas.setPenBrush(brush);
				mMenuLayout.setCurrentBrush(brush);
				// The pen width is scaled by PEN_WIDTH_FACTOR for drawing, while the seek bar
				// shows it minus MIN_PEN_WIDTH, so a bar at 0 means the minimum width.
				inkCanvas.setPenWidth((int) (mPenWidth * PEN_WIDTH_FACTOR));
				mMenuLayout.getDegreeBarLayout().getSeekBar()
						.setProgress(mPenWidth - MIN_PEN_WIDTH);
			}

		}
	}
}
