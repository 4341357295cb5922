package com.torvevan.modfuts.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;

import com.torvevan.modfuts.exception.ImageFormatException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads bitmaps from Uris, files and assets. The instance side starts a LoadThread and receives
 * its result in onResult, which subclasses override.
 */
public class BitmapLoader {

    public void startLoad(Context context, Uri uri, int width, int height, Handler handler, boolean saveToFile) {
        new LoadThread(context, uri, width, height, handler, saveToFile).start();
    }

    public void onResult(int error, Bitmap bitmap) {
    }

    public static Bitmap loadBitmap(Context context, Uri uri, int width, int height) throws FileNotFoundException {
        return BitmapFilters.decodeSampledBitmap(context, uri, width, height);
    }

    /**
     * Decodes the Uri to about the given size, turns it upright by its EXIF orientation and
     * returns a mutable ARGB_8888 copy.
     */
    public static Bitmap loadBitmapOriented(Context context, Uri uri, int width, int height, boolean saveToFile)
            throws IOException, ImageFormatException {
        Bitmap bitmap = loadBitmap(context, uri, width, height);
        if (bitmap == null) {
            throw new ImageFormatException("cannot decode " + uri);
        }
        String path = BitmapFilters.getFilePathFromUri(context, uri);
        int orientation = path == null ? ExifInterface.ORIENTATION_NORMAL
                : new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            bitmap = BitmapFilters.applyOrientation(CropMode.ROTATE_90, bitmap, true);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            bitmap = BitmapFilters.applyOrientation(CropMode.ROTATE_180, bitmap, true);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            bitmap = BitmapFilters.applyOrientation(CropMode.ROTATE_270, bitmap, true);
        }
        if (!bitmap.isMutable() || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            bitmap = copy;
        }
        return bitmap;
    }

    public static Bitmap decode(String path) {
        return BitmapFilters.decodeFileBitmap(path);
    }

    public static Bitmap decodeBitmap(Context context, String path, boolean fromAsset) {
        return fromAsset ? BitmapFilters.loadAssetBitmap(context, path) : decode(path);
    }
}
