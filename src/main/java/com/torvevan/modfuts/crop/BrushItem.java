/*
 * Describes one brush, built either from a typed-array resource entry or from a JSON config stored
 * in a downloaded folder. brushType picks the kind. Mosaic brushes carry one bitmap or data path;
 * pattern brushes carry a resource id or image paths plus spacing; color brushes carry one color.
 * Any other type disables the item. For downloaded brushes, setProductId prefixes the data paths
 * with the image root, and getBitmap and getBitmaps decode bitmaps from those paths on demand.
 * Lock state is read from the trailing typed-array entries and confirmed with a key built from
 * category and product id.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.util.DecorationPackage;
import com.torvevan.modfuts.util.MaterialRepository;
import com.torvevan.modfuts.util.MaterialType;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔刷对象
 */
public class BrushItem extends DecorationPackage {

	private Context context;

	private int brushType;
	private Bitmap[] bitmaps;
	private int space;
	private int color;
	private Bitmap overlayBitmap;
	private int resourceId;
	private String[] dataPaths;

	private String lockKey;
	private boolean locked;

	private int lockIconResId;

	/**
	 * Field names read from the JSON config form of a brush.
	 */
	private final String KEY_TYPE = "brushtype";
	private final String KEY_COLOR = "brushcolor";
	private final String KEY_DATA = "data";
	private final String KEY_SPACE = "space";

	private final int VALUE_0 = 0;
	private final int VALUE_1 = 1;
	private final int VALUE_2 = 2;
	private final int VALUE_3 = 3;
	private final int VALUE_MAX = 3;

	public BrushItem() {

	}

	/**
	 * 从内置资源加载素材
	 */
	public BrushItem(Context context, int index, TypedArray typedArray) {
		if (typedArray == null) {
			setEnabled(false);
			return;
		}
		setContext(context);
		setProductId(index);
		int i = 0;
		// Entry layout: 0 holds the type (default 8), 1 the icon drawable, then fields that depend
		// on the type, with optional lock data at the end.
		setBrushType(typedArray.getInt(i++, 8));
		setOverlay(typedArray.getDrawable(i++));
		if (BrushTypes.isMosaicType(getBrushType())) {// 马赛克
			setBitmap(((BitmapDrawable) typedArray.getDrawable(i++))
                    .getBitmap());
			category = MaterialType.MOSAIC;
		} else if (BrushTypes.isPatternType(getBrushType())) {// 涂鸦
			setResourceId(typedArray.getResourceId(i++, 0));
			setSpace(typedArray.getInt(i++, 200));
			category = MaterialType.SCRAWL;
		} else if (BrushTypes.isColorType(getBrushType())) {// 涂鸦
			setColor(typedArray.getColor(3, Color.BLACK));
			category = MaterialType.SCRAWL;
		} else {
			setEnabled(false);
			return;
		}
		if (LockSupport.isEnabled(this.context)) {
			// The last entry is used as the lock flag only if it is a boolean; the entry before it
			// is then the lock icon resource.
			TypedValue value = typedArray.peekValue(typedArray.length() - 1);
			//判断最后一位参数是否是boolean值
			if (value.type == TypedValue.TYPE_INT_BOOLEAN) {
				locked = typedArray.getBoolean(typedArray.length() - 1, false);
				lockIconResId = typedArray.getResourceId(typedArray.length() - 2, -1);
				// A brush marked locked stays locked only while FeatureFlags.isMaterialUsedByKey
				// reports true for its lock key.
				if (locked)
					locked = FeatureFlags.isMaterialUsedByKey(getLockKey());
			}
		}
		setSelected(false);
		setEnabled(true);
	}

	/**
	 * 从配置字符串加载
	 */
	public BrushItem(String brushConfig) {
		try {
			JSONObject row = new JSONObject(brushConfig);
			setBrushType(row.optInt(KEY_TYPE));
			if (BrushTypes.isColorType(getBrushType())) {// 涂鸦
				// Color.parseColor needs a form such as "#RRGGBB" and throws
				// IllegalArgumentException on anything else, which this catch does not handle.
				setColor(Color.parseColor(row.optString(KEY_COLOR)));
				category = MaterialType.SCRAWL;
			} else if (BrushTypes.isPatternType(getBrushType())) {// 涂鸦
				JSONArray dataArray = row.optJSONArray(KEY_DATA);
				// Pattern brushes list one relative image name per element; the names become full
				// paths later in setProductId.
				dataPaths = new String[dataArray.length()];
				for (int i = 0; i < dataPaths.length; i++) {
					dataPaths[i] = dataArray.getString(i);
				}
				setSpace(row.optInt(KEY_SPACE));
				category = MaterialType.SCRAWL;
			} else if (BrushTypes.isMosaicType(getBrushType())) { // 马赛克
				JSONArray dataArray = row.optJSONArray(KEY_DATA);
				setDataPath(dataArray.getString(0));
				category = MaterialType.MOSAIC;
			} else {
				setEnabled(false);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed config disables the item; load then discards it.
			setEnabled(false);
		}
		// Config-loaded brushes start selected, while resource-loaded ones start unselected.
		setSelected(true);
	}

	@Override
	public String getDirectory() {
		return MaterialRepository.getItemDir(category, productId);
	}

	public BrushItem(String key, boolean discard, Context context) {
		super(key, discard, context);
	}

	/** 从文件夹中加载 */
	public static BrushItem load(File file, EditorPanel panel,
                                 MaterialType materialType) {
		// mosaic or scrawl
		File config = new File(file.getPath() + "/config");
		// Needs a readable "config" file directly inside the folder; otherwise nothing is loaded.
		if (config == null || !config.exists() || !config.isFile())
			return null;
		String brushConfig = MaterialRepository.readFileText(config.getPath());
		if (brushConfig == null)
			return null;
		// The order matters: markDownloaded must run before setProductId so that it builds full data
		// paths.
		BrushItem brush = new BrushItem(brushConfig);
		brush.markDownloaded();
		brush.setContext(panel.getActivity());
		// The folder name must be a plain integer; any other name makes parseInt throw
		// NumberFormatException.
		brush.setProductId(Integer.parseInt(file.getName()));
		brush.lastModified = file.lastModified();
		if (!brush.isEnabled())
			return null;
		// A brush is returned only when its type fits the requested material type; a mosaic brush
		// asked for as scrawl yields null.
		if (materialType.equals(MaterialType.SCRAWL)
				&& BrushTypes.isScrawlType(brush.getBrushType()))
			return brush;
		if (materialType.equals(MaterialType.MOSAIC)
				&& BrushTypes.isMosaicType(brush.getBrushType()))
			return brush;
		return null;
	}

	public void setBrushType(int brushType) {
		this.brushType = brushType;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setBitmap(Bitmap bitmap) {
		if (bitmaps == null)
			bitmaps = new Bitmap[1];
		bitmaps[0] = bitmap;
	}

	public void setOverlay(Drawable drawable) {
		// The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
		overlayBitmap = ((BitmapDrawable) drawable).getBitmap();
	}

	public void setDataPath(String dataPath) {
		if (dataPaths == null)
			dataPaths = new String[1];
		dataPaths[0] = dataPath;
	}

	@Override
	public int getBackgroundResId() {
		if (category == MaterialType.SCRAWL)
			return R.drawable.material_scrawl_background;
		return 0;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getBrushType() {
		return brushType;
	}

	public void setSpace(int space) {
		this.space = space;
	}

	public boolean hasIcon() {
		return getOverlay() != null;
	}

	public boolean hasBitmaps() {
		return dataPaths != null && dataPaths.length > 0;
	}

	public Bitmap getOverlay() {
		return overlayBitmap != null ? overlayBitmap : overlayBitmap;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Returns the cached first bitmap. If none is cached, it decodes the first data path, but only
	 * for downloaded brushes; otherwise it returns null.
	 */
	public Bitmap getBitmap() {
		if (bitmaps == null)
			bitmaps = new Bitmap[1];
		if (bitmaps != null && bitmaps[0] != null) {
			return bitmaps[0];
		} else {
			if (isDownloaded()) { // 从数据文件加载
				bitmaps[0] = BitmapFilters.decodeFileBitmap(getDataPath());
			}
			return bitmaps[0];
		}
	}

	@Override
	public void setProductId(int id) {
		super.setProductId(id);
		if (isDownloaded()) {
			// Adds the folder prefix each time, so calling setProductId twice on a downloaded brush
			// doubles the prefix.
			path = MaterialRepository.getItemDirPrefix(category, getProductId());
			if (dataPaths != null) {
				for (int i = 0; i < dataPaths.length; i++) {
					// For example, product 12 with data name "a.png" becomes the category's image
					// root plus "12/a.png".
					dataPaths[i] = MaterialRepository.getImageRoot(category, true) + getProductId()
							+ "/" + dataPaths[i];
				}
			}
		}
	}

	public String getDataPath() {
		return dataPaths == null ? null : dataPaths[0];
	}

	public String[] getDataPaths() {
		return dataPaths;
	}

	public int getResourceId() {
		return resourceId;
	}

	public int getSpace() {
		return space;
	}

	public int getColor() {
		return color;
	}

	public String getLockKey() {
		if (TextUtils.isEmpty(lockKey))
			lockKey = category.getValue() + "_lock_" + productId;
		return lockKey;
	}

	public boolean isLocked() {
		return locked;
	}

	public Bitmap[] getBitmaps() {
		// Unlike getBitmap, every call decodes each data path again and overwrites the whole
		// array.
		if (bitmaps == null && getDataPaths() != null
                && getDataPaths().length > 0)
			bitmaps = new Bitmap[getDataPaths().length];
		for (int i = 0; i < bitmaps.length; i++) {
			bitmaps[i] = BitmapFilters.decodeFileBitmap(getDataPaths()[i]);
		}
		return bitmaps;
	}

} // Class BrushItem
