/*
 * Static bitmap helpers. One draws an overlay on a base image with reduced alpha. The others
 * change colour saturation through a colour matrix, redrawing the bitmap in place. Brightness and
 * intensity both become one saturation factor shared by all three channels.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class ImageFilters {
	
	/**
	 * Returns a new bitmap the size of the base, with the overlay drawn at alpha (1 - opacity) *
	 * 255; opacity 0.25 gives alpha 191. If allocation throws, the overlay itself is returned; if
	 * memory runs out, null is returned.
	 */
	public static Bitmap blend(Bitmap base, Bitmap blend, double opacity,
			CropEditor host) {
		Bitmap result;
		try {
			result = Bitmap.createBitmap(base.getWidth(),
					base.getHeight(), base.getConfig());
		} catch (Exception e) {
			e.printStackTrace();
			return blend;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		try {
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(base, 0, 0, new Paint());

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setAlpha((int) ((1 - opacity) * 255));
			canvas.drawBitmap(blend, 0, 0, paint);// blend为要叠加的图层
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return blend;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return result;
		}

	}

    /**
     * Builds a saturation matrix from luminance weights; each factor 1 keeps its channel and 0
     * turns it grey. With all factors 0, every colour row becomes 0.213, 0.715, 0.072. The alpha
     * row and the offsets keep the identity values from reset.
     */
    private static ColorMatrix createSaturationMatrix(float r, float g, float b) {
        ColorMatrix result = new ColorMatrix();
        result.reset();

        float[] m = result.getArray();

        // luminance share of each channel, scaled by its desaturation
        float redShare = (0.213f) * (1.0f - r);
        float greenShare = (0.715f) * (1.0f - g);
        float blueShare = (0.072f) * (1.0f - b);

        m[0] = redShare + r;
        m[1] = greenShare;
        m[2] = blueShare;
        m[5] = redShare;
        m[6] = greenShare + g;
        m[7] = blueShare;
        m[10] = redShare;
        m[11] = greenShare;
        m[12] = blueShare + b;

        return result;
    }
    
    public static void applySaturation(Bitmap bitmap, float r, float g, float b) {
        ColorMatrix matrix = createSaturationMatrix(r, g, b);
        applyColorMatrix(bitmap, matrix);
    }
    
    /**
     * Integer maths maps strength to brightness: -100 gives 0, 0 gives 50, 100 gives 100. After
     * division by 50 these become saturation factors 0, 1 and 2, so 0 leaves the image unchanged.
     */
    public static void applyIntensity(Bitmap bitmap, int strength) {
    	adjustBrightness(bitmap, (strength + 100) / 2);
    }
    
    /**
     * The target must be mutable and at least as large as the source.
     */
    public static void copyPixels(Bitmap source, Bitmap target) {
        int w = source.getWidth();
        int h = source.getHeight();
        int pixels[] = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        target.setPixels(pixels, 0, w, 0, 0, w, h); 
    }

    /**
     * Draws the bitmap onto itself through the colour filter, so the bitmap must be mutable.
     */
    private static void applyColorMatrix(Bitmap bitmap, ColorMatrix matrix) {
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        Paint paint = new Paint();
         paint.setAntiAlias(true);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.save();
    }
 
    /**
     * Goes through a temporary ARGB_8888 bitmap and overwrites the caller's array, which must hold
     * at least width * height pixels.
     */
    public static int[] applyIntensityToPixels(int[] pixels, int width, int height, int intensity) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        ImageFilters.applyIntensity(bitmap, intensity);
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }
    
    public static void adjustBrightness(Bitmap bitmap, int brightness) {
        float value = (float) (brightness / 50.0);
        applySaturation(bitmap, value, value, value);
    }
}
