/*
 * Loads bitmaps along two paths. The first decodes a Uri through BitmapFilters, turns it upright
 * by its EXIF tag and returns a mutable ARGB_8888 copy. The second opens an asset or a file and
 * passes the stream through decodeStreamSized and decodeStreamProcessed, which decode, crop,
 * rotate, scale to the exact size and apply alpha, recycling each bitmap they replace. getPixels
 * reads that second path's result into an int array and recycles it.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;

import com.torvevan.modfuts.exception.ImageFormatException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads bitmaps from Uris, files and assets. The instance side starts a LoadThread and receives
 * its result in onResult, which subclasses override.
 * <p>
 * Decodes an asset or file into ARGB_8888, then crops, rotates, scales to the exact requested size
 * and applies alpha, recycling each intermediate bitmap.
 */
public class BitmapLoader {

    /**
     * Each call starts its own LoadThread and returns at once. Nothing here waits for the thread
     * or stops it.
     */
    public void startLoad(Context context, Uri uri, int width, int height, Handler handler, boolean saveToFile) {
        new LoadThread(context, uri, width, height, handler, saveToFile).start();
    }

    /**
     * Empty hook that subclasses override to receive an error code and a bitmap.
     */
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
        // A null decode becomes an ImageFormatException, so callers can tell bad image data apart
        // from an IOException.
        if (bitmap == null) {
            throw new ImageFormatException("cannot decode " + uri);
        }
        // With no file path behind the Uri, the image counts as upright and is not rotated.
        String path = BitmapFilters.getFilePathFromUri(context, uri);
        int orientation = path == null ? ExifInterface.ORIENTATION_NORMAL
                : new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Only the three rotation tags are handled. Mirrored or transposed EXIF values leave the
        // bitmap unchanged.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            bitmap = BitmapFilters.applyOrientation(CropMode.ROTATE_90, bitmap, true);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            bitmap = BitmapFilters.applyOrientation(CropMode.ROTATE_180, bitmap, true);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            bitmap = BitmapFilters.applyOrientation(CropMode.ROTATE_270, bitmap, true);
        }
        // A copy is made only when the bitmap is immutable or in another config, and the original
        // is recycled afterwards.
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

    public enum DecodeMode {
        NORMAL,
        ROTATABLE,
        CROP,
        ROTATE_90
    }

    private static Bitmap decodeStreamSized(InputStream input, int desiredWidth, int desiredHeight,
            DecodeMode mode, int alpha) {
        // Sizes are clamped to at least 1 because the CROP check divides by desiredWidth and the
        // scale step creates a bitmap of this size.
        if (desiredWidth <= 0) {
            desiredWidth = 1;
        }
        if (desiredHeight <= 0) {
            desiredHeight = 1;
        }
        return decodeStreamProcessed(input, desiredWidth, desiredHeight, mode, alpha, true);
    }

    private static Bitmap decodeStreamProcessed(InputStream input, int desiredWidth, int desiredHeight,
            DecodeMode mode, int alpha, boolean forceScale) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDither = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inScaled = false;
        // Decodes at full resolution with no sampling. inScaled false stops density scaling, so
        // only the steps below change the size.
        Bitmap source = BitmapFactory.decodeStream(input, null, opts);
        if (source == null) {
            return null;
        }
        Bitmap cropped = source;
        // CROP keeps a strip from the top with the target's aspect, and only when the source is
        // too tall. Example: 1000x1000 for 200x100 gives 1000*100/200 = 500, which is less than
        // 1000, so the result is 1000x500.
        if (mode == DecodeMode.CROP && (cropped.getWidth() * desiredHeight) / desiredWidth < cropped.getHeight()) {
            Bitmap temp = Bitmap.createBitmap(cropped, 0, 0, cropped.getWidth(),
                    (cropped.getWidth() * desiredHeight) / desiredWidth);
            // createBitmap can return the same bitmap when the region covers all of it, so the
            // source is recycled only when a new one was made.
            if (temp != cropped) {
                cropped.recycle();
                cropped = temp;
            }
        }
        Bitmap rotated = cropped;
        Matrix matrix = new Matrix();
        if (mode == DecodeMode.ROTATE_90) {
            // A 270-degree turn, which is a quarter turn counter-clockwise.
            matrix.postRotate(270.0F);
            Bitmap temp2 = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(), rotated.getHeight(), matrix, true);
            if (temp2 != rotated) {
                rotated.recycle();
                rotated = temp2;
            }
        }
        // The modes exclude each other, so here the matrix holds only this turn and mirror. They
        // apply only when the target is wider than it is tall.
        if (desiredWidth > desiredHeight && mode == DecodeMode.ROTATABLE) {
            matrix.postRotate(90.0F);
            matrix.postScale(-1.0F, 1.0F);
            Bitmap temp3 = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(), rotated.getHeight(), matrix, true);
            if (temp3 != rotated) {
                rotated.recycle();
                rotated = temp3;
            }
        }
        Bitmap scaled = rotated;
        // decodeStreamSized always passes true. Scaling is per axis and the aspect is not kept.
        // Example: 1000x500 into 300x100 gives sx 0.3 and sy 0.2.
        if (forceScale) {
            float sx = ((float) desiredWidth) / ((float) rotated.getWidth());
            float sy = ((float) desiredHeight) / ((float) rotated.getHeight());
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.reset();
            scaleMatrix.preScale(sx, sy);
            scaled = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
            new Canvas(scaled).drawBitmap(rotated, scaleMatrix, new Paint());
        }
        // The rotated bitmap has been drawn into a new one, so it is recycled.
        if (scaled != rotated) {
            rotated.recycle();
        }
        Bitmap result = scaled;
        // -1 means no alpha. Any other value is set as the paint's alpha and the bitmap is redrawn
        // with it into a fresh bitmap.
        if (alpha != -1) {
            Paint paint = new Paint();
            paint.setAlpha(alpha);
            paint.setDither(true);
            Bitmap temp4 = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(temp4).drawBitmap(scaled, 0.0F, 0.0F, paint);
            scaled.recycle();
            result = temp4;
        }
        return result;
    }

    public static int[] getPixels(Context context, String assetPath, int width, int height, DecodeMode mode) {
        return getPixels(context, assetPath, false, width, height, mode, -1);
    }

    public static int[] getPixels(Context context, String assetPath, boolean fromOutside, int width, int height,
            DecodeMode mode) {
        return getPixels(context, assetPath, fromOutside, width, height, mode, -1);
    }

    public static int[] getPixels(Context context, String assetPath, boolean fromOutside, int width, int height,
            DecodeMode mode, int alpha) {
        Bitmap bmp = loadBitmap(context, assetPath, fromOutside, width, height, mode, alpha);
        int[] pixels = null;
        if (bmp != null) {
            // For positive sizes the bitmap is exactly width x height because of forced scaling,
            // so one row stride of width fills the array.
            pixels = new int[(width * height)];
            bmp.getPixels(pixels, 0, width, 0, 0, width, height);
            bmp.recycle();
        }
        return pixels;
    }

    public static Bitmap loadBitmap(Context context, String assetPath, int width, int height, DecodeMode mode) {
        return loadBitmap(context, assetPath, false, width, height, mode, -1);
    }

    public static Bitmap loadBitmap(Context context, String assetPath, boolean fromOutside, int width, int height,
            DecodeMode mode, int alpha) {
        // fromOutside reads a file path, otherwise an asset. The stream is closed either way, and
        // an IOException returns null.
        try (InputStream input = fromOutside ? new FileInputStream(assetPath) : context.getAssets().open(assetPath)) {
            return decodeStreamSized(input, width, height, mode, alpha);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
