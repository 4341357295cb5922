/*
 * Describes one speech-bubble material of type BUBBLE, built either from a TypedArray for bundled
 * assets or from JSON for a downloaded package. isSelected decides where images come from: false
 * loads them from assets through the context, true loads them from files under the material
 * directories. setProductId derives iconUrl and downloadUrl from the product id and the config's
 * dataName. getPreviewBitmap and getThumbnail then load lazily from those paths and cache the
 * result.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.util.DecorationPackage;
import com.torvevan.modfuts.util.LanguageUtils;
import com.torvevan.modfuts.util.MaterialRepository;
import com.torvevan.modfuts.util.MaterialType;

import java.io.File;

public class BubbleItem extends DecorationPackage {
	
	private Context context;
	private Bitmap previewBitmap;
	private Bitmap thumbnailBitmap;
	private MaterialPreloadIconWidget iconWidget;
	private Bitmap bitmap;
	private TextOverlayData config = null;

	public BubbleItem() {
	}

	public BubbleItem(String path, boolean selected, Context context) {
		super(path, selected, context);
	}
	
	public BubbleItem(TypedArray data){
		category = MaterialType.BUBBLE;
		setSelected(false);
		loadFromArray(data);
		// A config without dataName disables the item, which makes load reject it.
		if (this.getConfig().dataName == null) {
			setEnabled(false);
		}
	}

	public BubbleItem(String json) {
		category = MaterialType.BUBBLE;
		setSelected(true);
		loadJson(json);
		if (this.getConfig().dataName == null) {
			setEnabled(false);
		}
	}

	public static BubbleItem load(File file, Context context) {
		File configPath = new File(file.getPath() + "/config");
		if(configPath == null || !configPath.exists() || !configPath.isFile()) return null;
		String json = MaterialRepository.readFileText(configPath.getPath());
		if(json == null) return null;
		BubbleItem item = new BubbleItem(json);
        // The context must be set before setProductId, which reads the language through it for
        // bundled items.
        item.setContext(context);
        item.setProductId(Integer.parseInt(file.getName()));
		item.lastModified = configPath.lastModified();
		item.markDownloaded();
		if(!item.isEnabled()) return null;
		return item;
	}

	@Override
	public String getPath() {
		return MaterialRepository.getItemDirPrefix(category, productId);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setBitmap(Bitmap bp) {
		bitmap = bp;
	}

	public void setIconWidget(MaterialPreloadIconWidget widget) {
		iconWidget = widget;
	}

	public boolean loadFromArray(TypedArray data) {
		setConfig(new TextOverlayData(data));
		return true;
	}

	public boolean loadJson(String json) {
		setSelected(true);
		setConfig(new TextOverlayData(json));
		return true;
	}

	@Override
	public int getBackgroundResId() {
		return R.drawable.material_bubble_background;
	}

	public Context getContext() {
		return context;
	}

	public TextOverlayData getConfig() {
		return config;
	}

	public void setConfig(TextOverlayData config) {
		this.config = config;
	}

	public Bitmap getPreviewBitmap() {
		if (previewBitmap != null) {
			return previewBitmap;
		}
		// When a bundled item has no context, null is returned and nothing is cached, so a later
		// call can retry.
		if (!isSelected()) {
			if (getContext() == null)
				return null;
			previewBitmap = BitmapFilters.loadAssetBitmap(getContext(), iconUrl);
		} else {
			previewBitmap = BitmapFilters.loadBitmap(iconUrl);
		}
		return previewBitmap;
	}
	
	/**
	 * Needs the config set first, since dataName goes into both paths. For a bundled item in a
	 * non-Chinese locale, the icon path is the type's value followed by "_en/" and dataName;
	 * downloaded items use the type directory plus the product id.
	 */
	@Override
	public void setProductId(int productId) {
		super.setProductId(productId);
		if (isSelected()) {
			iconUrl = MaterialRepository.getTypeDir(category) + productId;
			downloadUrl = MaterialRepository.getImageRoot(category, true) + productId + "/" + this.getConfig().dataName;
		} else {
			if(LanguageUtils.isChineseLanguage(this.getContext())) {
				iconUrl = category.getValue() + "/" + this.getConfig().dataName;	
			} else {
				iconUrl = category.getValue() + "_en/" + this.getConfig().dataName;	
			}								
			downloadUrl = category.getValue() + "_img/" + this.getConfig().dataName;
		}
		// The product id is also passed to the config as its layout mode.
		getConfig().setLayoutMode(productId);
	}
	
	/**
	 * Loads from downloadUrl, from assets for bundled items and by file decoding for downloaded
	 * ones.
	 */
	public Bitmap getThumbnail() {
		if (thumbnailBitmap != null) {
			return thumbnailBitmap;
		}
		if (!isSelected()) {
			if (getContext() == null)
				return null;
			thumbnailBitmap = BitmapFilters.loadAssetBitmap(getContext(), downloadUrl);
		} else {
			thumbnailBitmap = BitmapFilters.decodeFileBitmap(downloadUrl);
		}
		return thumbnailBitmap;
	}

	public Bitmap getBitmap() {
		// The image goes to the editor as a layer, which recycles it when the edit ends; it is then
		// decoded again.
		if (bitmap != null && bitmap.isRecycled()) {
			thumbnailBitmap = null;
			load();
		}
		return bitmap;
	}

	/**
	 * Decodes the bubble image that applying the bubble draws; an image that cannot be read leaves
	 * the item disabled.
	 */
	public void load() {
		bitmap = getThumbnail();
		if (bitmap == null) {
			setEnabled(false);
		}
	}
}
