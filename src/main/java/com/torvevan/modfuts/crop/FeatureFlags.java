/*
 * Reads and writes app-wide settings and material flags kept in Android SharedPreferences, mainly
 * in the "setting", "material_use" and "new_material_status" files. Every accessor goes through
 * the static appContext, so init must run once before any other call, or each call throws a
 * NullPointerException. Writes use commit, which saves synchronously on the calling thread.
 * Choosing a crop size takes two steps: getImageSizeIndex reads the stored index and keeps it in
 * range, then getCropSize uses it to pick one of three square sizes from getCropSizes, which
 * depend on screen height.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import com.torvevan.modfuts.util.MaterialType;
import com.torvevan.modfuts.util.ScreenUtils;

public class FeatureFlags {

    public static String startKey = "dapian_start";

    public static String firstStartKey = "dapian_first_start";

    public static String moodFirstStartKey = "dapian_mood_first_start";

    @Deprecated
    public static boolean alwaysFalse() {
        return false;
    }

    /**
     * Reads the "material_use" flag for a numeric id, stored under its decimal string. It is false
     * when never recorded, because setMaterialUsed removes the key instead of storing false.
     */
    public static boolean isMaterialUsed(int resId) {
        return appContext.getSharedPreferences("material_use", Context.MODE_PRIVATE)
                .getBoolean(resId + "", false);
    }

    public static boolean isMaterialUsedByKey(String key) {
        return appContext.getSharedPreferences("material_use", Context.MODE_PRIVATE).getBoolean(key, true);
    }

    /**
     * The key is the given key with a fixed prefix that must match the one setFunctionNew writes,
     * so the two must change together.
     */
    public static Boolean isFunctionNew(String key) {
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).
                getBoolean("361function_new_" + key, false);
    }

    public static Boolean isDirectoryDefault() {
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).
                getBoolean("directory_is_default", true);
    }

    /**
     * Falls back to StorageDirs.getDefaultDir when setDefaultDirectoryPath has never saved a path.
     */
    public static String getDefaultDirectoryPath() {
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).
                getString("directory_default_path", StorageDirs.getRootDir() );
    }

    /**
     * Returns -1 when the legacy "size_ind" key is absent.
     */
    public static int getSizeIndex() {
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("size_ind", -1);
    }

    public static int getDefaultSizeIndex() {
        return 1;
    }

    /**
     * Prefers the newer "img_size_ind" key and keeps the result inside 0..2 for the three-entry
     * arrays from getCropSizes.
     */
    public static int getImageSizeIndex() {
        int i;
        SharedPreferences p = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // A legacy "size_ind" of 4 is migrated: the old key is removed, and the default index 1 is
        // stored under "img_size_ind" and returned. Any other legacy value is left in place and
        // ignored.
        if(p.contains("size_ind")) {
            if(getSizeIndex() == 4) {
                appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().remove("size_ind").commit();
                i = getDefaultSizeIndex();
                setImageSizeIndex(i);
                return i;
            }
        }
        i = p.getInt("img_size_ind", getDefaultSizeIndex());
        // Out-of-range values fall back to 1. For example, a stored 3 returns 1, because index 3
        // would run past the size arrays.
        if(i == -1 || i > 2) {
            i = getDefaultSizeIndex();
        }

        return i;
    }

    /**
     * Returns three square output sizes, small to large: screens up to 1280 pixels high get 1000,
     * 1400 and 1800, taller ones get 1800, 2400 and 3000.
     */
    public static Point[] getCropSizes() {
        if(ScreenUtils.screenHeight <= 1280) {
            return new Point[] { new Point(1000, 1000), new Point(1400, 1400), new Point(1800, 1800) };
        } else {
            return new Point[] { new Point(1800, 1800), new Point(2400, 2400), new Point(3000, 3000) };
        }
    }

    /**
     * Returns {width, height} for the stored size index. For example, on a 1920-pixel-high screen
     * with index 1 it returns {2400, 2400}.
     */
    public static int[] getCropSize() {
        Point[] ps = getCropSizes();
        int imagesize = 1;
        // If reading the index throws, the preset 1 stays in use, so the middle size is chosen.
        try {
            imagesize = getImageSizeIndex();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new int[]{ps[imagesize].x, ps[imagesize].y};
    }

    public static Boolean isEnabledFeature1() {
        return Boolean.valueOf(true);
    }

    public static Boolean isEnabledFeature2() {
        return Boolean.valueOf(true);
    }

    public static Boolean isEnabledFeature3() {
        return Boolean.valueOf(true);
    }

    public static Boolean isEnabledFeature4() {
        return Boolean.valueOf(true);
    }

    public static void setFunctionNew(String key, boolean b) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("361function_new_"+key, b).commit();
    }

    public static void setDecorationNewShown(boolean b) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).
                edit().putBoolean("is_decoration_new_showed314", b).commit();
    }

    public static void setTextBubbleNewShown(boolean b) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).
                edit().putBoolean("is_text_bubble_new_showed3310", b).commit();
    }

    public static void setMosaicNewShown(boolean b) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).
                edit().putBoolean("is_MOSAIC_new_showed360", b).commit();
    }

    public static boolean isDecorationNewShown() {
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).
                getBoolean("is_decoration_new_showed314", false);
    }

    public static boolean isTextBubbleNewShown() {
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).
                getBoolean("is_text_bubble_new_showed3310", false);
    }

    /**
     * Mosaic is the only edit item that carries a "new" mark.
     */
    public static boolean isMosaicNewShown() {
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).
                getBoolean("is_MOSAIC_new_showed360", false);
    }

    public static boolean isRedDownload() {
        return false;
    }

    public static void setLastMosaicBrush(int id) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("last_mosaic_brush", id).commit();
    }

    public static void setMaterialType(MaterialType type) {
        materialType = type;
    }

    public static void setDirectoryDefault(boolean b) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).
                edit().putBoolean("directory_is_default", b).commit();
    }

    public static void setMaterialNotNew(int id) {
        appContext.getSharedPreferences("new_material_status", Context.MODE_PRIVATE).
                edit().putBoolean(String.valueOf(id), false).commit();
    }

    /**
     * Marking a material unused removes its key rather than storing false, so isMaterialUsed then
     * reads its false default.
     */
    public static void setMaterialUsed(int id ,boolean used) {
        SharedPreferences pref = appContext.getSharedPreferences("material_use", Context.MODE_PRIVATE);
        if(used) {
            pref.edit().putBoolean(id+"",used).commit();
        } else {
            pref.edit().remove(id+"").commit();
        }

    }

    public static void setUnused(int id) {

    }

    public static void setDefaultDirectoryPath(String path) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).
                edit().putString("directory_default_path", path).commit();
    }

    public static void setImageSizeIndex(int index) {
        SharedPreferences.Editor e = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        e.putInt("img_size_ind", index);
        e.commit();
    }

    public static void setSaveType(int type) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("SAVE_TYPE", type).commit();
    }

    public static void setEffectRemover(int type) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("effect_remover", type).commit();
    }

    public static void setEffectDownloadShown(MaterialType type) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString(type.getValue() + "_effect_new_download_showed", "").commit();
    }

    /**
     * Returns null only when nothing was ever saved; after setSelectedWatermark(null) the stored
     * value is an empty string instead.
     */
    public static String getSelectedWatermark() {
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).
                getString("motu_selected_watermark", null);
    }

    public static void setSelectedWatermark(String watermark) {
        // Null is replaced by an empty string before writing, so getSelectedWatermark never reads
        // back a stored null.
        if(watermark == null) {
            watermark = "";
        }
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).
                edit().putString("motu_selected_watermark", watermark).commit();
    }

    /**
     * Keeps the application context rather than the one passed in, so the static field does not
     * hold an Activity.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static boolean initialized = true;
    private static Context appContext;
    private static MaterialType materialType;

    /**
     * Returns an empty string when no sort JSON has been stored for the type.
     */
    public static String getSortJson(MaterialType materialType) {
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).
                getString(materialType.getValue() + "_sort_json", "");
    }

    /**
     * True when either frame type has a positive count stored under "<type value>_count".
     */
    public static boolean hasFrame() {
        int fg = getSortCount(MaterialType.FRAME_HV.getValue());
        int fgn = getSortCount(MaterialType.FRAME_N.getValue());
        return fg > 0 || fgn > 0;
    }

    public static boolean hasAccessoryStickerOrText() {
        int fa = getSortCount(MaterialType.ACCESSORY.getValue());
        int fb = getSortCount(MaterialType.STICKER.getValue());
        int fc = getSortCount(MaterialType.TEXT.getValue());
        return fa > 0 || fb > 0 || fc > 0;
    }


    /**
     * Counts are stored per key as "<itemKey>_count" in "setting"; a missing key counts as 0.
     */
    public static int getSortCount(String itemKey) {
        SharedPreferences pref = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return pref.getInt(itemKey + "_count", 0);
    }

    /**
     * Only 0, 1 and 2 are accepted; any other stored value, such as 5, returns 0.
     */
    public static int getSaveType() {
        int i = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("SAVE_TYPE", 0);
        return i == 0 || i == 1 || i == 2?i:0;
    }

    /**
     * Defaults to 50 when unset, and the stored value is returned without any range check.
     */
    public static int getEffectRemover() {
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("effect_remover", 50);
    }
}
