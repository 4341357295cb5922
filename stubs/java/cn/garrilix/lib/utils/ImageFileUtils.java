/*
 * Stand-in for the native image-file library (JPEG-turbo load/save): decodes with BitmapFactory,
 * writes with Bitmap.compress, and scans saved files with MediaScannerConnection.
 */
package cn.garrilix.lib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.torvevan.modfuts.exception.FormatException;
import com.torvevan.modfuts.exception.ImageFormatException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageFileUtils {
    /**
     * Decodes path with the largest power-of-two sample that still covers reqW x reqH; -1 means full
     * size. Null when the file cannot be read or decoded.
     */
    public static Bitmap loadBitmapSampleUsingJpegTurbo(int reqW, int reqH, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        int sample = 1;
        while (reqW > 0 && reqH > 0 && options.outWidth / (sample * 2) >= reqW && options.outHeight / (sample * 2) >= reqH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decode(path, options);
    }

    /** Null when the file cannot be read or decoded. */
    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    public static void saveBitmapUsingJpegTurbo(Bitmap bitmap, int quality, String path) throws IOException {
        write(bitmap, Bitmap.CompressFormat.JPEG, quality, new File(path));
    }

    /** Writes dir/name.jpg and returns its Uri. */
    public static Uri a(Context context, Bitmap bitmap, String dir, String name, int quality)
            throws ImageFormatException, FormatException, IOException {
        return a(context, bitmap, dir, name, 0, quality);
    }

    /** Writes dir/name.jpg (format 0) or dir/name.png (format 1) and returns its Uri. */
    public static Uri a(Context context, Bitmap bitmap, String dir, String name, int format, int quality)
            throws ImageFormatException, FormatException, IOException {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new ImageFormatException("no bitmap to save");
        }
        if (format != 0 && format != 1) {
            throw new FormatException("unknown format " + format);
        }
        File file = new File(dir, name + (format == 1 ? ".png" : ".jpg"));
        file.getParentFile().mkdirs();
        write(bitmap, format == 1 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, file);
        return Uri.fromFile(file);
    }

    /** File path of a file or content Uri, or null. */
    public static String a(Context context, Uri uri) {
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) > -1) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /** Lets the media store pick up a saved file. */
    public static void a(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[] {path}, null, null);
    }

    private static void write(Bitmap bitmap, Bitmap.CompressFormat format, int quality, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("cannot write " + file);
            }
        }
    }
}
