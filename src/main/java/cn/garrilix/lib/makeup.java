/*
 * Declares Java entry points into a native image library: every method is a static native stub
 * with no Java body, so all work happens in the native code. Most of them take source and
 * destination pixel arrays plus width and height, and all but one return a boolean status whose
 * meaning the native side decides. Nothing in this class loads the library, so it must be loaded
 * before the first call, or the JVM throws UnsatisfiedLinkError.
 */
package cn.garrilix.lib;

/** JNI bindings to the native makeup image-processing library. */
public class makeup {
   /**
    * Unlike the pixel-based calls, this takes its mask as a byte array alongside an int array of
    * landmarks and an explicit count.
    */
   public static native boolean Init(byte[] mask, int[] landmarks, int count, int width, int height);

   public static native boolean InitVariousMakeup(int[] facePoints);

   /**
    * Array sizes are not checked on the Java side, so callers must size both pixel arrays to width
    * × height themselves.
    */
   public static native boolean adjustBrightness(int[] srcPixels, int[] dstPixels, int width, int height, int value);

   public static native boolean adjustBrightnessAndContrast(int[] srcPixels, int[] dstPixels, int width, int height, int brightness, int contrast);

   public static native boolean adjustContrast(int[] srcPixels, int[] dstPixels, int width, int height, int value);

   public static native boolean adjustHue(int[] srcPixels, int[] dstPixels, int width, int height, int value);

   public static native boolean adjustLightness(int[] srcPixels, int[] dstPixels, int width, int height, int value);

   public static native boolean adjustSaturation(int[] srcPixels, int[] dstPixels, int width, int height, int value);

   public static native boolean changeFaceBackground(int[] pixels, int width, int height, int[] facePoints, int[] background, int backgroundWidth, int backgroundHeight, int[] result);

   public static native boolean changeFaceBackgroundDeformation(int[] pixels, int width, int height, int[] facePoints, int[] mask, int[] background, int backgroundWidth, int backgroundHeight, int[] result);

   public static native boolean changeFaceBackgroundWithSoftBoundary(int[] pixels, int width, int height, int[] facePoints, int[] mask, int[] background, int backgroundWidth, int backgroundHeight, int[] result, String path);

   /**
    * The colour arrives as three signed Java bytes in blue, green, red order, so channel values
    * above 127 must be cast, e.g. 200 is passed as (byte) 200, which is -56.
    */
   public static native boolean changeFoundation(int[] srcPixels, int[] dstPixels, int width, int height, byte blue, byte green, byte red, float intensity);

   /**
    * The void return means no status comes back to the caller, unlike every other call here.
    */
   public static native void changeHairColorToFaceColor(int[] srcPixels, int[] dstPixels, int width, int height);

   public static native boolean devilMakeup(int[] srcPixels, int[] dstPixels, int width, int height, int[] facePoints, int style, int intensity, int flags);

   public static native boolean genMVCData(int[] mask, int width, int height, String outputPath);

   public static native boolean hairDye(int[] srcPixels, int[] dstPixels, int width, int height, byte blue, byte green, byte red, float intensity);

   public static native boolean makeupBlusher(int[] srcPixels, int[] dstPixels, int width, int height, int[] template, int templateWidth, int templateHeight, float intensity);

   public static native boolean makeupEyeParts(int[] srcPixels, int[] dstPixels, int width, int height, int[] template, int templateWidth, int templateHeight, float intensity);

   public static native boolean makeupEyeShadow(int[] srcPixels, int[] dstPixels, int width, int height, int[] template, int[] mask, int templateWidth, int templateHeight, float intensity);

   public static native boolean makeupEyebrow(int[] srcPixels, int[] dstPixels, int width, int height, int[] template, int templateWidth, int templateHeight, int[] mask, int maskWidth, int maskHeight, float intensity);

   /**
    * This shares the signed byte colour convention of changeFoundation and hairDye, and adds a
    * trailing int mode.
    */
   public static native boolean makeupLipGlosscolo(int[] srcPixels, int[] dstPixels, int width, int height, int[] template, int templateWidth, int templateHeight, byte blue, byte green, byte red, float intensity, int mode);

   public static native boolean makeupPupil(int[] srcPixels, int[] dstPixels, int width, int height, int[] template, int templateWidth, int templateHeight, int[] mask, int maskWidth, int maskHeight, float intensity);

   /**
    * Two input arrays of the same width and height feed one destination array, with opacity as an
    * int.
    */
   public static native boolean overlayEffect(int[] srcPixels, int[] overlayPixels, int[] dstPixels, int width, int height, int opacity);
}
