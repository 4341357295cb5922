/*
 * Caches bitmaps as PNG files in the storage cache directory, keyed by name. A key must first be
 * registered with markCached; after that, saveCachedBitmap writes its file and loadCachedBitmap
 * can read it back. The two static sets are shared across the whole process.
 */
package com.torvevan.modfuts.effectlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.garrilix.lib.utils.ImageFileUtils;

import com.torvevan.modfuts.crop.BitmapFilters;
import com.torvevan.modfuts.crop.StorageDirs;
import com.torvevan.modfuts.exception.FormatException;
import com.torvevan.modfuts.exception.ImageFormatException;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class ImageCache {
	/**
	 * Keys whose cache file has been written.
	 */
	private static Set<String> savedKeys = new HashSet<String>();
	/**
	 * Keys that are allowed to use the cache.
	 */
	private static Set<String> cachedKeys = new HashSet<String>();

	/**
	 * Returns null when the key is not registered, has not been written, fails to decode, or
	 * decodes to a recycled bitmap.
	 */
	public static Bitmap loadCachedBitmap(Context context, String key) {
		Bitmap cachedStore = null;

		if (cachedKeys.contains(key)) {
			cachedStore = loadBitmapFile(context, key);

			if (cachedStore == null || cachedStore.isRecycled()) {
				cachedStore = null;
			}
		}

		return cachedStore;
	}

	/**
	 * Empties only the written set, so loads return null until a key is saved again; registrations
	 * are kept.
	 */
	public static void clearCache() {
		savedKeys.clear();
	}

	public static void saveCachedBitmap(Context context, String key,
			Bitmap maskBitmap) {
		// Saves for unregistered keys are ignored.
		if (cachedKeys.contains(key)) {
			writeBitmapFile(context, key, maskBitmap);
		}
	}

	public static void markCached(String key) {
		cachedKeys.add(key);
	}
	
	private static Bitmap loadBitmapFile(Context context, String key) {
		Bitmap cachedStore = null;

		if (savedKeys.contains(key)) {
			Uri baseUri = buildCacheUri(key);

			try {
				// Decode exceptions and out-of-memory are printed and leave the result null.
				cachedStore = BitmapFilters.decodeSampledBitmap(context, baseUri,9999,9999);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}

		return cachedStore;
	}

	private static Uri buildCacheUri(String key) {
		// The directory string is joined to the key directly, so it must end with a separator; for
		// example, the key "mask" becomes the cache directory followed by "mask.png".
		File root = new File(StorageDirs.getCacheDir() + key + ".png");

		return Uri.fromFile(root);
	}

	private static void writeBitmapFile(Context context, String key,
			Bitmap cachedBitmap) {
		// Write failures are printed and not rethrown.
		savedKeys.add(key);

		try {
			ImageFileUtils.a(context, cachedBitmap,
					StorageDirs.getCacheDir(), key, 1, 100);

			savedKeys.add(key);
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (ImageFormatException ex) {
			ex.printStackTrace();
		} catch (FormatException ex) {
			ex.printStackTrace();
		}
	}
}
