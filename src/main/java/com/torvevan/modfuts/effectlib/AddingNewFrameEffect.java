/*
 * Places a decorative frame over the editor's ground image and merges the two when the user
 * confirms. A frame arrives in one of two ways: as a ready bitmap through onBitmapReady, which
 * goes to showFrame, or as an EffectItem, which loadFrame unpacks if needed, reads as a
 * FrameConfig and renders to a bitmap sized from the ground image. Both paths keep the frame in
 * activeLayer, fitted to the crop view by createFitMatrix, and then rescale and center the ground
 * image's matrix beneath it. The layers list holds the ground followed by the frame, and onOk
 * draws those layers into a new ground bitmap.
 */
package com.torvevan.modfuts.effectlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.crop.BitmapComposer;
import com.torvevan.modfuts.crop.CropImageBase;
import com.torvevan.modfuts.crop.EditorPanel;
import com.torvevan.modfuts.crop.FrameConfig;
import com.torvevan.modfuts.crop.GalleryAdapter;
import com.torvevan.modfuts.crop.GalleryPanel;
import com.torvevan.modfuts.crop.ToastUtil;
import com.torvevan.modfuts.crop.ZipUtil;

import java.io.File;

public class AddingNewFrameEffect extends AddingEffect {
	/**
	 * Centering offsets of the last matrix built by createFitMatrix, in crop-view pixels.
	 */
	protected double offsetX;
	protected double offsetY;
	private String frameName;
	/**
	 * Gallery position from the latest item selection; stays -1 until one is made.
	 */
	private int selectedIndex;
	private Bitmap frameBitmap;
	private Matrix frameMatrix;
	private GalleryPanel galleryPanel;
	/**
	 * Size of the reference ground that frame config widths are measured against; the constructor
	 * sets both to 600.
	 */
	private final float referenceWidth;
	private final float referenceHeight;

	public AddingNewFrameEffect(EditorPanel editorPanel) {
		super(editorPanel);
		this.referenceWidth = 600.0F;
		this.referenceHeight = 600.0F;
		this.selectedIndex = -1;
		this.frameBitmap = null;
		this.frameMatrix = null;
		this.titleResId = 0;
	}

	/**
	 * Returns the frame layer built from an item, or null when unpacking an enabled item's archive
	 * throws. Enabled items are read from iconPath; other items are read from the path
	 * frame_n_img/ plus the item title, with the config flag set to true.
	 */
	private CropImageBase loadFrame(EffectItem effectItem) {
		boolean exists;
		if (effectItem.enabled) {
			File frameDir = new File(effectItem.iconPath);

			exists = frameDir.exists();

			if ((exists) && (new File(effectItem.iconPath + "config").exists())) {
				// When the frame folder and its config exist, nothing needs to be done
			}
			else {
				if (!exists) {
					frameDir.mkdirs();
				}
				try {
					// The archive at resourcePath is unpacked into iconPath when the folder or its
					// config file is missing; a failure returns before any layer changes.
					ZipUtil.unzip(effectItem.resourcePath, effectItem.iconPath);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}

		FrameConfig frameConfig;
		if (effectItem.enabled) {
			frameConfig = new FrameConfig(this.context, effectItem.iconPath, false);
			try {
				String path;
				for (path = effectItem.iconPath; path.endsWith("/"); path = path.substring(0, path.length() - 1));
				path.substring(1 + path.lastIndexOf("/"));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			frameConfig = new FrameConfig(this.context, "frame_n_img/" + effectItem.title + "/", true);
		}

		int groundWidth = getGroundImage().getBitmap().getWidth();
		int groundHeight = getGroundImage().getBitmap().getHeight();
		// Config widths scale by the ground size over the 600 reference. Example: a 1200x900
		// ground with topWidth and leftWidth both 60 gives a height of 60*1.5=90 and a width of
		// 60*2=120.
		int targetHeight = (int) (frameConfig.topWidth * (groundHeight / this.referenceHeight));
		int targetWidth = (int) (frameConfig.leftWidth * (groundWidth / this.referenceWidth));
		int maxDimension;
		if (targetHeight > targetWidth) {
			maxDimension = targetHeight;
		}
		else {
			maxDimension = targetWidth;
		}
		int[] frameSize = new int[2];
		frameSize[0] = targetWidth;
		frameSize[1] = targetHeight;
		// Equal top and left widths give a square border size using the larger value, so the
		// example becomes 120 by 120 and both scales below are 2.0.
		if (frameConfig.topWidth == frameConfig.leftWidth) {
			frameSize[0] = maxDimension;
			frameSize[1] = maxDimension;
		}
		// Rendered border pixels per config unit, passed on to scaleFrameToGround.
		double heightScale = (double) frameSize[1] / frameConfig.topWidth;
		double widthScale = (double) frameSize[0] / frameConfig.leftWidth;
		this.frameBitmap = BitmapComposer.createFrameBitmap(frameConfig, frameSize, groundWidth, groundHeight);
		getGroundImage().resetImageView();
		getScreenControl().setCropModeEnabled(Boolean.valueOf(true));
		if (this.activeLayer == null) {
			this.frameMatrix = createFitMatrix();
			this.activeLayer = new CropImageBase(this.context, this.frameBitmap, this.frameMatrix, getScreenControl());
			this.screenLayout.addView(this.activeLayer.getImageView());
			this.layers.add(getGroundImage());
			this.layers.add(this.activeLayer);
		}
		else {
			// A bitmap of the same size can be swapped into the existing layer; a different size
			// needs a new layer and matrix, because createFitMatrix fits the matrix to the bitmap's
			// dimensions.
			boolean sizeChanged = this.activeLayer.getBitmap().getHeight() != this.frameBitmap.getHeight();
			if (!sizeChanged) {
				sizeChanged = this.activeLayer.getBitmap().getWidth() != this.frameBitmap.getWidth();
			}
			if (!sizeChanged) {
				Bitmap oldBitmap = this.activeLayer.getBitmap();
				this.activeLayer.setBitmap(this.frameBitmap);
				if (oldBitmap != this.frameBitmap) {
					oldBitmap.recycle();
				}
			}
			else {
				recycleLayers();
				this.frameMatrix = createFitMatrix();
				this.activeLayer = new CropImageBase(this.context, this.frameBitmap, this.frameMatrix, getScreenControl());
				this.screenLayout.addView(this.activeLayer.getImageView());
				this.layers.add(getGroundImage());
				this.layers.add(this.activeLayer);
			}
		}
		// The top edge's span goes to heightSpan and the left edge's to widthSpan.
		scaleFrameToGround(frameConfig.topWidth - frameConfig.topWidthInner,
				frameConfig.leftWidth - frameConfig.leftWidthInner, heightScale, widthScale);
		centerFrame();
		return this.activeLayer;
	}

	/**
	 * Shrinks the ground image so it sits inside the frame's border on each axis. Each ratio
	 * removes twice the scaled border span, less one pixel, from the ground size. Example: a span
	 * of 40 at scale 2 on a ground 900 high gives 1 - 159/900, about 0.823. A span of zero gives a
	 * ratio just above 1, which is clamped so the ground never grows.
	 */
	private void scaleFrameToGround(int heightSpan, int widthSpan, double heightScale, double widthScale) {
		int groundWidth = getGroundImage().getBitmap().getWidth();
		int groundHeight = getGroundImage().getBitmap().getHeight();

		int scaledFrameHeight = (int) (heightSpan * heightScale);
		int scaledFrameWidth = (int) (widthSpan * widthScale);

		float heightRatio = 1.0F - (2.0F * scaledFrameHeight - 1.0F) / groundHeight;
		float widthRatio = 1.0F - (2.0F * scaledFrameWidth - 1.0F) / groundWidth;

		if (heightRatio > 1.0F) {
			heightRatio = 1.0F;
		}
		if (widthRatio > 1.0F) {
			widthRatio = 1.0F;
		}

		// postScale appends to the ground matrix and scales about the origin, so centerFrame has
		// to recenter the ground afterwards.
		getGroundImage().getMatrix().postScale(widthRatio, heightRatio);
		getGroundImage().refreshView();
	}

	/**
	 * Shows the bitmap already stored in frameBitmap, reusing the current layer when the
	 * dimensions match and rebuilding it otherwise. Unlike loadFrame, it sizes the ground with
	 * fitFrameToGround rather than by border widths, and it fits and centers on every branch.
	 */
	private CropImageBase showFrame() {
		if (this.activeLayer == null) {
			this.frameMatrix = createFitMatrix();
			this.activeLayer = new CropImageBase(this.context, this.frameBitmap, this.frameMatrix, getScreenControl());
			this.screenLayout.addView(this.activeLayer.getImageView());
			fitFrameToGround();
			centerFrame();
			this.layers.add(getGroundImage());
			this.layers.add(this.activeLayer);
		}
		else {
			boolean sizeChanged = this.activeLayer.getBitmap().getHeight() != this.frameBitmap.getHeight();
			if (!sizeChanged) {
				sizeChanged = this.activeLayer.getBitmap().getWidth() != this.frameBitmap.getWidth();
			}
			if (!sizeChanged) {
				Bitmap oldBitmap = this.activeLayer.getBitmap();
				this.activeLayer.setBitmap(this.frameBitmap);
				// Recycling is skipped when the same bitmap object is passed again, since it is
				// now the layer's bitmap.
				if (oldBitmap != this.frameBitmap) {
					oldBitmap.recycle();
				}
				fitFrameToGround();
				centerFrame();
			}
			else {
				// recycleLayers nulls activeLayer, so a fresh layer and fit matrix are built for
				// the new size.
				recycleLayers();
				this.frameMatrix = createFitMatrix();
				this.activeLayer = new CropImageBase(this.context, this.frameBitmap, this.frameMatrix, getScreenControl());
				this.screenLayout.addView(this.activeLayer.getImageView());
				fitFrameToGround();
				centerFrame();
				this.layers.add(getGroundImage());
				this.layers.add(this.activeLayer);
			}
		}
		return this.activeLayer;
	}

	/**
	 * Scales the ground so its on-screen box covers the frame layer's box, matching one side and
	 * overhanging on the other. Displayed sizes are the bitmap size times the matrix scale and the
	 * perspective term at index 8. Example: a 600x300 layer over a 400x300 ground gives 0.5/0.75 ≤
	 * 1, so the scale is 600/400 = 1.5 and the ground becomes 600x450. A 600x600 layer gives
	 * 1/0.75 > 1, so the scale is 600/300 = 2 and the ground becomes 800x600.
	 */
	private void fitFrameToGround() {
		float[] groundValues = new float[9];
		float[] layerValues = new float[9];
		getGroundImage().getMatrix().getValues(groundValues);
		this.activeLayer.getMatrix().getValues(layerValues);
		float groundHeight = getGroundImage().bitmapHeight * groundValues[8] * groundValues[4];
		float groundWidth = groundValues[0] * (getGroundImage().bitmapWidth * groundValues[8]);
		float layerHeight = this.activeLayer.bitmapHeight * layerValues[8] * layerValues[4];
		float layerWidth = layerValues[0] * (this.activeLayer.bitmapWidth * layerValues[8]);
		float scale;
		if (1.0D >= layerHeight / layerWidth / (groundHeight / groundWidth)) {
			scale = layerWidth / groundWidth;
		}
		else {
			scale = layerHeight / groundHeight;
		}
		getGroundImage().getMatrix().postScale(scale, scale);
		getGroundImage().refreshView();
	}

	/**
	 * Translates the ground so its displayed box is centered in the crop view bounds. It subtracts
	 * the current translation at indices 2 and 5, so the result does not depend on the earlier
	 * offset.
	 */
	private void centerFrame() {
		float[] groundValues = new float[9];
		float[] layerValues = new float[9];
		getGroundImage().getMatrix().getValues(groundValues);
		this.activeLayer.getMatrix().getValues(layerValues);
		float groundHeight = getGroundImage().bitmapHeight * groundValues[8] * groundValues[4];
		float groundWidth = getGroundImage().bitmapWidth * groundValues[8] * groundValues[0];
		Rect screenRect = getScreenControl().getCropView().getBounds();
		float screenWidth = screenRect.width();
		float screenHeight = screenRect.height();
		float dx = (screenWidth - groundWidth) / 2.0F - groundValues[2];
		float dy = (screenHeight - groundHeight) / 2.0F - groundValues[5];
		getGroundImage().getMatrix().postTranslate(dx, dy);
		getGroundImage().refreshView();
	}

	/**
	 * Fits frameBitmap, which must already be set, inside the crop view bounds at the smaller axis
	 * scale and centers it. Example: a 1080x1500 view and a 1200x900 bitmap give scales of 0.9 and
	 * about 1.67, so 0.9 is used, the bitmap shows at 1080x810 and offsetY is (1500-810)/2 = 345.
	 */
	protected Matrix createFitMatrix() {
		Rect rect = getScreenControl().getCropView().getBounds();
		int viewWidth = rect.width();
		int viewHeight = rect.height();
		int bitmapWidth = this.frameBitmap.getWidth();
		int bitmapHeight = this.frameBitmap.getHeight();
		Matrix matrix = new Matrix();
		double scale = viewWidth * 1.0D / bitmapWidth;
		double heightScale = viewHeight * 1.0D / bitmapHeight;
		if (!(scale < heightScale)) {
			scale = heightScale;
		}
		this.offsetX = ((viewWidth - bitmapWidth * scale) / 2.0D);
		this.offsetY = ((viewHeight - bitmapHeight * scale) / 2.0D);
		matrix.postScale((float) scale, (float) scale);
		matrix.postTranslate((float) this.offsetX, (float) this.offsetY);
		return matrix;
	}

	@Override
	public CropImageBase onBitmapReady(Bitmap bitmap, Object item) {
		// A supplied bitmap takes priority over the item, and the item must be an EffectItem. With
		// neither, crop mode is still switched on and null is returned.
		getScreenControl().setCropModeEnabled(Boolean.valueOf(true));
		if (bitmap != null) {
			this.frameBitmap = bitmap;
			return showFrame();
		}
		if (item != null) {
			return loadFrame((EffectItem) item);
		}
		return null;
	}

	@Override
	protected Matrix createTransform() {
		// The inverse of the frame layer's matrix, which maps crop-view coordinates back to frame
		// bitmap pixels. It needs a non-null activeLayer; a matrix that cannot be inverted leaves
		// the identity.
		Matrix matrix = new Matrix();
		this.activeLayer.getMatrix().invert(matrix);
		return matrix;
	}

	@Override
	protected void recycleLayers() {
		super.recycleLayers();
		// The frame bitmap is recycled with its layer and activeLayer is cleared, so the next
		// frame builds a fresh layer.
		if (this.activeLayer != null) {
			this.activeLayer.getBitmap().recycle();
			this.activeLayer = null;
		}
	}

	@Override
	public boolean onCancel() {
		getScreenControl().setCropModeEnabled(Boolean.valueOf(false));
		recycleLayers();
		return true;
	}

	@Override
	public boolean onOk() {
		try {
			getScreenControl().setCropModeEnabled(Boolean.valueOf(false));
			if (this.activeLayer == null) {
				ToastUtil.showShort(R.string.no_frame_added);
				return false;
			}
			// Draw the layers into a new ground image and recycle the old one
			Bitmap mergedBitmap = Bitmap.createBitmap(this.activeLayer.bitmapWidth, this.activeLayer.bitmapHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mergedBitmap);
			drawLayers(canvas);
			Bitmap oldBitmap = getGroundImage().getBitmap();
			getGroundImage().setBitmap(mergedBitmap);
			if (oldBitmap != mergedBitmap) {
				oldBitmap.recycle();
			}
			recycleLayers();

			if (this.mShouldDetectFace) {
				getScreenControl().getTouchDispatcher().setEnabled(true);
			}
			if (this.frameName != null) {
				return true;
			}
			return true;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void perform() {
		// Clears frameName and builds a frame gallery whose selections are recorded in
		// selectedIndex.
		super.perform();
		this.frameName = null;
		this.galleryPanel = new GalleryPanel(EffectType.FRAME, this, getLayoutController());
		this.galleryPanel.setItemClickListener(new GalleryPanel.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				AddingNewFrameEffect.this.selectedIndex = index;
			}
		});
	}

	@Override
	public void perform(String apkName, int position) {
		// Runs both base perform variants before recording apkName as frameName.
		super.perform();
		super.perform(apkName, position);
		this.frameName = apkName;
		this.galleryPanel = new GalleryPanel(EffectType.FRAME, this, getLayoutController());
		this.galleryPanel.setItemClickListener(new GalleryPanel.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				AddingNewFrameEffect.this.selectedIndex = index;
			}
		});
		this.galleryPanel.setDataChangeListener(new GalleryAdapter.DataChangeListener() {
		});
	}

	@Override
	public void updateView(String name, int position) {
		// Rebuilds the gallery as perform does and clears frameName.
		super.updateView(name, position);
		this.frameName = null;
		this.galleryPanel = new GalleryPanel(EffectType.FRAME, this, getLayoutController());
		this.galleryPanel.setItemClickListener(new GalleryPanel.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				AddingNewFrameEffect.this.selectedIndex = index;
			}
		});
		this.galleryPanel.setDataChangeListener(new GalleryAdapter.DataChangeListener() {
		});
	}
}
