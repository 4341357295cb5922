/*
 * Process-wide singleton that keeps one bitmap derived from the latest screen bitmap. Its key is
 * an MD5 digest of a quality-30 JPEG encoding of that bitmap. updateCache rebuilds only when the
 * key changes or the cached bitmap is gone, and falls back to a mutable copy of the input when
 * filtering returns null. getThumbnail refreshes the cache and then copies the cached pixels into
 * the bitmap passed in.
 */
package com.torvevan.modfuts.effectlib;

import android.content.Context;
import android.graphics.Bitmap;

import com.torvevan.modfuts.crop.ImageFilters;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.UUID;

public class ThumbnailCache {
	private static ThumbnailCache instance = null;
	private String lastKey = ""; //$NON-NLS-1$
	private Bitmap cachedBitmap = null;

	private ThumbnailCache() {
	}

	/**
	 * With isCreate set and a cache present, pixels are copied into screenBitmap and that same
	 * object is returned; otherwise the cached bitmap is returned, possibly null. A recycled input
	 * is returned untouched.
	 */
	private synchronized Bitmap getCachedOrCompute(Context context,
			Bitmap screenBitmap, boolean isCreate) {

		if (!screenBitmap.isRecycled()) {
			this.updateCache(context, screenBitmap);

			if (isCreate && cachedBitmap != null) {
				ImageFilters.copyPixels(cachedBitmap, screenBitmap);
			} else {
				screenBitmap = cachedBitmap;
			}
		}

		return screenBitmap;
	}

	// This class follows singleton pattern
	public synchronized static ThumbnailCache getInstance() {
		if (instance == null) {
			instance = new ThumbnailCache();
		}

		return instance;
	}

	/**
	 * Bitmaps that encode to the same JPEG bytes share a key. If MD5 cannot be used, a random UUID
	 * key is used, so the next call never matches it.
	 */
	private static String computeHash(Bitmap bitmap) {
		String key = null;
		ByteArrayOutputStream tempBuffer = new ByteArrayOutputStream();

		bitmap.compress(Bitmap.CompressFormat.JPEG, 30, tempBuffer);

		byte[] tempBytes = tempBuffer.toByteArray();

		try {
			MessageDigest md = MessageDigest.getInstance("MD5"); //$NON-NLS-1$

			md.update(tempBytes, 0, tempBytes.length);

			byte digest[] = md.digest();

			// The digest bytes become a String in the default charset; the key is used only for
			// equality.
			key = new String(digest);
		} catch (Exception e) {
			key = UUID.randomUUID().toString();

			e.printStackTrace();
		}
		return key;
	}

	private static Bitmap createFilteredBitmap(Context context, Bitmap srcBitmap) {
		return null;
	}

	public Bitmap getThumbnail(Context context, Bitmap screenBitmap) {
		return getCachedOrCompute(context, screenBitmap, true);
	}

	public void updateCache(Context context, Bitmap screenBitmap) {
		if (screenBitmap.isRecycled()) {
			return;
		}

		String key = computeHash(screenBitmap);

		// Skips the work when the key is unchanged and the cached bitmap is still live.
		if (lastKey.equals(key) && cachedBitmap != null && !cachedBitmap.isRecycled()) {
			return;
		}

		// The previous cached bitmap is recycled, so a reference to it returned by an earlier call
		// must not be drawn after this point.
		if (cachedBitmap != null) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}

		lastKey = key;

		cachedBitmap = createFilteredBitmap(context, screenBitmap);

		/* 失败的情况下显示原图 */
		if (cachedBitmap == null) {
			// Clearing the key forces a rebuild on the next call even for the same image, because
			// the stored bitmap is a plain copy.
			lastKey = ""; //$NON-NLS-1$

			if (screenBitmap == null || screenBitmap.isRecycled()) {
				return;
			}

			try {
				// If the copy runs out of memory, cachedBitmap stays null.
				cachedBitmap = screenBitmap.copy(screenBitmap.getConfig(), true);
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
		}
	}
}
