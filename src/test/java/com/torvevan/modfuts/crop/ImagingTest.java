package com.torvevan.modfuts.crop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;

import com.torvevan.modfuts.effectlib.EffectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImagingTest {
    private static Bitmap photo(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A built-in one-key filter, found by its key, tones the photo with its curve asset. */
    @Test
    public void builtInFilterTonesThePhoto() {
        Context context = RuntimeEnvironment.getApplication();
        Object filter = EffectManager.createEffectObject("FanHuang", null);
        Bitmap result = EffectManager.getInstance(null).applyEffect(context, filter, photo(0xFF808080), null);
        int pixel = result.getPixel(4, 4);
        assertTrue(Color.red(pixel) > Color.blue(pixel));
    }

    /** A stored custom filter runs its steps in order; one bad step makes the whole filter invalid. */
    @Test
    public void customFilterRunsItsStepsInOrder() {
        Context context = RuntimeEnvironment.getApplication();
        Filter config = new Filter("{\"name\":{\"en\":\"Grey\"},\"step\":[{\"operation\":4,\"params\":[\"-100\"]},"
                + "{\"operation\":6,\"params\":[\"50\"]}]}", true, context);
        assertTrue(config.isEnabled());
        CustomOneKeyFilter filter = (CustomOneKeyFilter) EffectManager.createEffectObject("CustomOneKeyFilter", null);
        filter.setEffectConfig(config);
        int pixel = filter.apply(context, photo(0xFFFF0000)).getPixel(4, 4);
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.red(pixel), Color.blue(pixel));
        assertTrue(Color.red(pixel) > 0x80);

        assertFalse(new Filter("{\"name\":{\"en\":\"Bad\"},\"step\":[{\"operation\":4,\"params\":[\"300\"]}]}", true, context).isEnabled());
    }

    /** A config that needs a newer engine (the manifest's engine_version is 2) or config version, or has no steps, is refused. */
    @Test
    public void configsThisEngineCannotRunAreRefused() {
        Context context = RuntimeEnvironment.getApplication();
        String steps = ",\"step\":[{\"operation\":4,\"params\":[\"-100\"]}]}";
        assertTrue(new Filter("{\"engine_version\":2,\"name\":{\"en\":\"A\"}" + steps, true, context).isEnabled());
        assertFalse(new Filter("{\"engine_version\":3,\"name\":{\"en\":\"A\"}" + steps, true, context).isEnabled());
        assertFalse(new Filter("{\"config_version\":2,\"name\":{\"en\":\"A\"}" + steps, true, context).isEnabled());
        assertFalse(new Filter("{\"name\":{\"en\":\"A\"}}", true, context).isEnabled());
    }

    /** A strip shorter than its tile (a thin frame edge) is still covered by the tile. */
    @Test
    public void aTileTallerThanItsStripStillFillsIt() {
        Bitmap canvas = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        BitmapComposer.drawTiledBitmap(new Canvas(canvas), photo(Color.GREEN), new Rect(0, 0, 40, 5));
        assertEquals(Color.GREEN, canvas.getPixel(20, 2));
    }

    /** A line one pixel wide blurs without running past its pixels. */
    @Test
    public void aOnePixelWideLineBlurs() {
        Bitmap line = Bitmap.createBitmap(1, 8, Bitmap.Config.ARGB_8888);
        line.eraseColor(Color.RED);
        assertEquals(Color.RED, StackBlur.blurBitmap(line, 255, 2).getPixel(0, 4));
    }

    /** A face is found in a 16-bit decoded photo as in a 32-bit one. */
    @Test
    public void aFaceIsFoundInASixteenBitPhoto() {
        Bitmap face = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.rgb(220, 170, 140));
        assertTrue(MakeupProcessor.detectFace(face.copy(Bitmap.Config.RGB_565, false)));
    }

    /** A texture file that is no image gives no pixels. */
    @Test
    public void aTextureThatIsNoImageGivesNoPixels() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File text = new File(context.getCacheDir(), "texture.png");
        Files.write(text.toPath(), "not an image".getBytes());
        assertNull(BitmapLoader.getPixels(context, text.getPath(), true, 8, 8, BitmapLoader.DecodeMode.NORMAL));
    }

    private static int saveCopy(Uri uri, Object name) throws Exception {
        int[] result = {1};
        new ImageSaver().saveUri(RuntimeEnvironment.getApplication(), uri, name, (code, out, data) -> result[0] = code);
        for (int i = 0; i < 250 && result[0] == 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    /**
     * A photo whose Uri leads to no file is reported as an I/O failure; the camera's file copied
     * under a new name, while PNG is the save format, is named as a JPEG and leaves an existing PNG alone.
     */
    @Test
    public void copyingAPhotoFileReportsAFailureAndKeepsOtherFiles() throws Exception {
        assertEquals(-8, saveCopy(Uri.parse("content://media/external/images/1"), "lost"));

        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("SAVE_TYPE", 1).commit();
        File camera = new File(StorageDirs.getCameraDir() + "DeleteCamera.jpg");
        File older = new File(StorageDirs.getSaveRoot() + StorageDirs.newImageName() + "_1.png");
        camera.getParentFile().mkdirs();
        older.getParentFile().mkdirs();
        Files.write(camera.toPath(), "camera".getBytes());
        Files.write(older.toPath(), "older".getBytes());
        assertEquals(0, saveCopy(Uri.fromFile(camera), null));
        assertArrayEquals("older".getBytes(), Files.readAllBytes(older.toPath()));
    }
}
