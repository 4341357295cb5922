/*
 * Decodes, scales, frames, reorients and clips Android bitmaps, and resolves image Uris to file
 * paths. decodeSampledBitmap calls getFilePathFromUri and isJpegFile to try a JPEG decoder first,
 * then falls back to a two-pass BitmapFactory decode. loadPixels relies on loadAssetBitmap or
 * decodeFileBitmap, and the framing and fitting helpers build on makeBorderedBitmap and
 * scaleBitmap. All methods are static and share no state. Several of them recycle a bitmap they
 * are given, so callers must switch to the returned one.
 */
package com.torvevan.modfuts.crop;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import cn.garrilix.lib.utils.ImageFileUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapFilters {
    public static final String[] IMAGE_MIME_TYPES = { "image/jpeg", "image/png", "image/gif" };
    public static final String[] IMAGE_QUERY_COLUMNS = { BaseColumns._ID,
            ImageColumns.DATE_TAKEN, ImageColumns.DATE_ADDED,
            ImageColumns.ORIENTATION, ImageColumns.DATA };

    /**
     * Returns null for a null uri. A JPEG on disk goes to ImageFileUtils, and any exception there
     * or from isJpegFile falls through to the BitmapFactory path. That path opens the stream twice
     * because the bounds pass consumes it.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth,
            int reqHeight) throws FileNotFoundException {
        Bitmap bitmap = null;
        if (uri == null) {
            return null;
        }
        
        String path = getFilePathFromUri(context, uri);
        try {
            if (path!=null && isJpegFile(path)) {
                return ImageFileUtils.loadBitmapSampleUsingJpegTurbo(reqWidth, reqHeight, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;

        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        
        int picWidth;
        int picHeight;
        // This ends as the smallest s for which (s+1) times each requested side reaches the
        // matching picture side. For a 4000x3000 image and a 1000x800 request, s=1 and s=2 fail on
        // height (3000 > 1600, 3000 > 2400), and s=3 stops the loop because neither 3200 nor 4000
        // is exceeded. Both requested sides must be positive, or the loop never ends.
        int inSimpleSize = 1;
        // The longer side is always taken as the width, so portrait and landscape images of equal
        // size get the same sample size.
        if (options.outHeight > options.outWidth) {
            picWidth = options.outHeight;
            picHeight = options.outWidth;
        } else {
            picWidth = options.outWidth;
            picHeight = options.outHeight;
        }
        
        // grow the sample size until the image fits into the requested bounds
        while (picHeight > (inSimpleSize + 1) * reqHeight
                || picWidth > (inSimpleSize + 1) * reqWidth) {
            inSimpleSize++;
        }
        try {
            inputStream.close();
        } catch (IOException e) {

        } catch (Exception e) {
            e.printStackTrace();
        }
        inputStream = context.getContentResolver().openInputStream(uri);
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSimpleSize;
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        try {
            inputStream.close();
        } catch (IOException e) {

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Any I/O failure or OutOfMemoryError is printed and yields null.
     */
    public static Bitmap loadAssetBitmap(Context context, String name) {
        try {
            AssetManager assetManager = context.getAssets();
            InputStream is;
            is = new BufferedInputStream(assetManager.open(name));
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }
        return null;
    }

    /**
     * ratio divides both sides, so 2.0 turns 800x600 into 400x300 and a ratio below 1 enlarges;
     * origin is kept.
     */
    public static Bitmap scaleBitmap(Bitmap origin, float ratio) {
        return scaleBitmapAndRecycle(origin, ratio, false);
    }

    /**
     * The canvas is one pixel larger in each direction, so origin is enlarged by a tiny factor to
     * fill it under the border; a null origin returns null.
     */
    public static Bitmap makeBorderedBitmapScaled(Bitmap origin, float thickness, int rgb,
            int cornerRadius) {
        if (origin == null) {
            return null;
        }
        return BitmapFilters.makeBorderedBitmap(origin, origin.getWidth() + 1,
                origin.getHeight() + 1, thickness, rgb, cornerRadius);
    }

    public static Bitmap scaleBitmapAndRecycle(Bitmap origin, float ratio, boolean recycle) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        int newWidth = (int) (width / ratio);
        int newHeight = (int) (height / ratio);
        Bitmap scaleBitmap = null;
        Config config = origin.getConfig();
        if (config == null) {
            scaleBitmap = Bitmap.createBitmap(newWidth, newHeight, Config.ARGB_8888);
        } else {
            scaleBitmap = Bitmap.createBitmap(newWidth, newHeight, config);
        }

        if (scaleBitmap != null) {
            Canvas canvas = new Canvas(scaleBitmap);
            Rect src = new Rect(0, 0, width, height);
            Rect dst = new Rect(0, 0, newWidth, newHeight);
            AlphaPaint paint = new AlphaPaint();
            canvas.drawBitmap(origin, src, dst, paint);
        }

        if (recycle) {
            origin.recycle();
        }

        return scaleBitmap;
    }

    /**
     * The larger of the two side ratios is used as the divisor, so the result fits the box with
     * its aspect kept. For 2000x1000 into 500x500 the ratios are 4 and 2, so 4 is used and the
     * result is 500x250.
     */
    public static Bitmap fitBitmap(Bitmap origin, int destWidth, int destHeight) {
        int scaleWidth = origin.getWidth();
        int scaleHeight = origin.getHeight();

        float scaleRatio = 1.0f;
        float xRatio = (float) scaleWidth / (float) destWidth;
        float yRatio = (float) scaleHeight / (float) destHeight;
        scaleRatio = xRatio > yRatio ? xRatio : yRatio;
        Bitmap result;
        // An image already inside the box is not enlarged: it becomes a mutable copy and origin is
        // recycled, whereas the scaling branch leaves origin to the caller.
        if (scaleRatio < 1.0f) {
            Config config = origin.getConfig();
            if (null == config) {
                result = origin.copy(Config.ARGB_8888, true);
            } else {
                result = origin.copy(config, true);
            }
            origin.recycle();
        } else {
            result = scaleBitmap(origin, scaleRatio);
        }
        return result;

    }

    public static Bitmap makeBorderedBitmapDefaultColor(Bitmap origin, int width, int height,
            float thickness, int cornerRadius) {
        int rgb = Color.rgb(225, 129, 73);
        return makeBorderedBitmap(origin, width, height, thickness, rgb, cornerRadius);
    }

    /**
     * Draws origin scaled uniformly and centred in a new width by height bitmap, then strokes a
     * rounded border over it. A failure during allocation returns null, while a later failure
     * returns the partly drawn bitmap.
     */
    public static Bitmap makeBorderedBitmap(Bitmap origin, int width, int height, float thickness,
            int rgb, int cornerRadius) {
        if (origin == null) {
            return null;
        }
        Bitmap newBitmap = null;
        try {
            newBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
            Canvas cacheCanvas = new Canvas(newBitmap);
            AlphaPaint paint = new AlphaPaint();
            Matrix matrix = new Matrix();

            // Taking the smaller factor keeps the whole image visible. For 200x100 into 100x100
            // the factors are 0.5 and 1, so 0.5 gives a 100x50 image and dy of 25, leaving
            // transparent bands above and below.
            double sx = 1.0 * width / origin.getWidth();
            double sy = 1.0 * height / origin.getHeight();
            if (sy < sx) {
                sx = sy;
            }
            double dx = (width - origin.getWidth() * sx) / 2.0f;
            double dy = (height - origin.getHeight() * sx) / 2.0f;
            matrix.postScale((float) sx, (float) sx);
            matrix.postTranslate((float) dx, (float) dy);

            cacheCanvas.drawBitmap(origin, matrix, paint);

            paint.setStrokeWidth(thickness);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(rgb);
            // A stroke is centred on its outline, so insetting by half the stroke width keeps the
            // whole border inside the bitmap.
            cacheCanvas.drawRoundRect(
                    new RectF(thickness / 2f, thickness / 2f, width - thickness / 2f, height
                            - thickness / 2), cornerRadius, cornerRadius, paint);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newBitmap;
    }

    /** A mirror of the bitmap about its centre, in bitmap coordinates; other modes give the identity. */
    public static Matrix createMatrix(CropMode cropMode, Bitmap bitmap, boolean recycle) {
        Matrix matrix = new Matrix();
        if (cropMode == CropMode.FLIP_HORIZONTAL || cropMode == CropMode.FLIP_VERTICAL) {
            boolean horizontal = cropMode == CropMode.FLIP_HORIZONTAL;
            matrix.setScale(horizontal ? -1 : 1, horizontal ? 1 : -1, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
        }
        return matrix;
    }

    /**
     * Modes not listed keep the identity matrix. A null bitmap or lack of memory yields null, and
     * the input is recycled only after a successful copy.
     */
    public static Bitmap applyOrientation(CropMode cropMode, Bitmap bitmap, boolean recycle) {
        Matrix matrix = new Matrix();
        if (cropMode == CropMode.ROTATE_90) {
            matrix.setRotate(90);
        } else if (cropMode == CropMode.ROTATE_270) {
            matrix.setRotate(-90);
        } else if (cropMode == CropMode.FLIP_HORIZONTAL) {
            // The values are a row-major 3x3 matrix: -1 in the x scale slot mirrors left to right,
            // -1 in the y slot (next case) mirrors top to bottom, and ROTATE_180 negates both.
            matrix.setValues(new float[] { -1, 0, 0, 0, 1, 0, 0, 0, 1 });
        } else if(cropMode == CropMode.FLIP_VERTICAL){
            matrix.setValues(new float[] { 1, 0, 0, 0, -1, 0, 0, 0, 1 });
        } else if(cropMode == CropMode.ROTATE_180){
            matrix.setScale(-1, -1);
        }
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            if (recycle) {
                bitmap.recycle();
            }
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the ARGB pixels row by row, with stride equal to the width, and writes width and
     * height into retSize[0] and retSize[1], so retSize needs two slots. When the trusted argument
     * is true, path is an asset name and a context is required; otherwise it is a file path. A
     * failure returns null and leaves retSize untouched, and the temporary bitmap is recycled.
     */
    public static int[] loadPixels(Context context, String path, boolean trusted, int[] retSize) {
        int[] pixels = null;
        Bitmap origin;
        if (trusted) {
            if (context == null) {
                return pixels;
            }
            origin = loadAssetBitmap(context, path);
        } else {
            origin = decodeFileBitmap(path);
        }
        if (origin == null) {
            return pixels;
        }
        pixels = new int[origin.getWidth() * origin.getHeight()];
        origin.getPixels(pixels, 0, origin.getWidth(), 0, 0, origin.getWidth(), origin.getHeight());
        retSize[0] = origin.getWidth();
        retSize[1] = origin.getHeight();
        origin.recycle();
        return pixels;
    }

    public static Bitmap decodeFileBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * No scheme or the file scheme yields the Uri's own path, and the content scheme reads the
     * DATA column of the first row. Other schemes, an empty result or a missing column give null.
     */
    public static String getFilePathFromUri(Context context, Uri imageFileUri) {
        if (imageFileUri == null) {
            return null;
        }

        String returnedImagePath = null;
        String scheme = imageFileUri.getScheme();
        if (scheme == null) {
            returnedImagePath = imageFileUri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            returnedImagePath = imageFileUri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(imageFileUri, filePathColumn,
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (columnIndex > -1) {
                        returnedImagePath = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }
        }
        return returnedImagePath;
    }

    /**
     * The opaque rounded rectangle is drawn first, and SRC_IN then keeps bitmap pixels only where
     * it lies, so only its alpha matters. The input bitmap is recycled.
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap, float roundPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return output;
    }
    
    public static Bitmap loadBitmap(String path) {
        return AssetBitmapLoader.loadDecryptedBitmap(path);
    }
    
    /**
     * Returns true only when the first four bytes match one of the signatures below. Any extension
     * other than jpg, compared case-insensitively, returns false without reading the file, so jpeg
     * does too, while a path without a dot is judged by its header alone. A missing file, or one
     * shorter than four bytes, throws.
     */
    public static Boolean isJpegFile(String fileAbsolutePath) throws IOException {
        if (fileAbsolutePath==null || fileAbsolutePath.length()==0) {
            return false;
        }
        int pos = fileAbsolutePath.lastIndexOf('.');
        if (pos != -1) {
            String fileExtension = fileAbsolutePath.substring(pos + 1);
            String extension = fileExtension.toLowerCase();
            if (!extension.equals("jpg")) {
                return false;
            }
        }
        DataInputStream in = new DataInputStream(new BufferedInputStream(
                new FileInputStream(new File(fileAbsolutePath))));
        int test;
        try {
            test = in.readInt();
        } finally {
            in.close();
        }
        // JFIF or Exif JPEG header
        return test == 0xffd8ffe0 || test == 0xffd8ffe1;
    }
}
