package com.torvevan.modfuts.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.torvevan.modfuts.effectlib.EffectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
