/*
 * Opens a generated photo in the editor and runs edit-catalog effects through it as a user would:
 * rotate, tone, sharpen, blur, mosaic, partial remover and crop. The checks cover the committed
 * bitmap's pixels and size, the history index, the undo and redo buttons and, after rotate and
 * crop, that the photo is fitted again with the watermark showing. start() writes the photo,
 * launches the activity on its Uri, waits until history leaves -1 and taps the catalog entry. ok()
 * and cancel() press the panel's buttons through the window like a finger. The tap guard and the
 * watermark choice outlive a test, so resetTapGuard resets both around each one, and DecorateTest
 * reuses it.
 */
package com.torvevan.modfuts.effectlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.torvevan.modfuts.FirstActivity;
import com.torvevan.modfuts.R;
import com.torvevan.modfuts.crop.BeautifyMenu;
import com.torvevan.modfuts.crop.CropHandles;
import com.torvevan.modfuts.crop.CropPoint;
import com.torvevan.modfuts.crop.EditorPanel;
import com.torvevan.modfuts.crop.RotateMenuLayout;
import com.torvevan.modfuts.crop.UnshapeMenuLayout;
import com.torvevan.modfuts.crop.WatermarkManager;
import com.torvevan.modfuts.dialog.ClickGuard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/** The edit catalog's effects, run as a user does: open a photo, tap the catalog entry, work, OK or Cancel. */
@RunWith(RobolectricTestRunner.class)
public class EditCatalogTest {
    /**
     * Both fields are set by start().
     */
    private FirstActivity activity;
    private EditorPanel panel;

    /** A tap guard left locked by another test waits for a looper that is gone; the watermark is "none" again. */
    @Before
    @After
    public void resetTapGuard() throws Exception {
        // The field is static, hence set(null, null) with no owner object.
        Field guard = ClickGuard.class.getDeclaredField("instance");
        guard.setAccessible(true);
        guard.set(null, null);
        WatermarkManager.getInstance(RuntimeEnvironment.getApplication()).selectWatermark(0);
    }

    /** A photo whose left half has one colour and right half another. */
    private static Bitmap halves(int left, int right) {
        // For halves(RED, BLUE), columns 0..99 are red and columns 100..199 are blue.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(right);
        Paint paint = new Paint();
        paint.setColor(left);
        new Canvas(photo).drawRect(0, 0, 100, 100, paint);
        return photo;
    }

    /** A photo of 2 px wide black and white stripes. */
    private static Bitmap stripes() {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 100; y++)
                photo.setPixel(x, y, (x / 2) % 2 == 0 ? Color.BLACK : Color.WHITE);
        return photo;
    }

    private void idle() {
        // Only looper time advances here; real threads get no sleep and nothing is laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Opens the photo in the editor and starts the effect from the edit catalog. */
    private void start(Bitmap photo, String effectName) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity = Robolectric.buildActivity(FirstActivity.class, new Intent().setData(Uri.fromFile(file))).setup().get();
        panel = (EditorPanel) field(activity, "panel");
        // Index -1 means the photo has not loaded yet. Each round sleeps 50 ms of real time and
        // then drains 600 ms of looper time.
        for (int i = 0; i < 100 && panel.getHistoryManager().getIndex() < 0; i++) {
            Thread.sleep(50);
            idle();
        }
        tap(effectName);
    }

    /** Taps the edit button, then the catalog entry of the effect. */
    private void tap(String effectName) {
        activity.findViewById(R.id.edit_button_layout).performClick();
        idle();
        AdapterView<ListAdapter> catalog = panel.getActionGallery();
        for (int i = 0; i < catalog.getAdapter().getCount(); i++) {
            if (effectName.equals(((EffectAttributes) catalog.getItemAtPosition(i)).getIconName())) {
                // Every entry whose icon name matches is clicked.
                catalog.performItemClick(catalog, i, i);
            }
        }
        idle();
        // The layout gives the overlay its size, which seek() needs because it touches at a
        // fraction of the width.
        layout();
    }

    private void layout() {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's exact class, not its superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** A finger down and up at the centre of the button, sent to the window at that screen position. */
    private void touchCentre(String button) throws Exception {
        // The button is a private field of the panel; its centre is tapped through the window.
        View view = (View) field(panel, button);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        CropPoint centre = new CropPoint(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        touch(window, MotionEvent.ACTION_DOWN, centre);
        touch(window, MotionEvent.ACTION_UP, centre);
    }

    private void ok() throws Exception {
        touchCentre("rightButtonView");
        idle();
    }

    private void cancel() throws Exception {
        touchCentre("leftButtonView");
        // The 200 ms of real sleep lets other threads run before the looper is drained.
        Thread.sleep(200);
        idle();
    }

    private Bitmap image() {
        return panel.getEditSession().getCurrentBitmap();
    }

    /** The photo is fitted to its view as at opening, and the chosen (orange) watermark shows at its bottom right. */
    private void assertFittedWithTheWatermark() {
        View ground = panel.getEditSession().getCropView().getImageView();
        RectF shown = new RectF(0, 0, image().getWidth(), image().getHeight());
        panel.getEditSession().getCropView().getMatrix().mapRect(shown);
        // The mapped photo must match the ground's width or its height within 1 px, with equal
        // margins left and right and top and bottom.
        assertTrue(Math.abs(shown.width() - ground.getWidth()) < 1 || Math.abs(shown.height() - ground.getHeight()) < 1);
        assertEquals(shown.left, ground.getWidth() - shown.right, 1);
        assertEquals(shown.top, ground.getHeight() - shown.bottom, 1);
        View photo = panel.getEditSession().getContainer();
        Bitmap drawn = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        photo.draw(new Canvas(drawn));
        float half = image().getWidth() / 8f;
        // For a 100x200 photo, half is 12.5, so the point checked is photo pixel (62, 162). It
        // must read orange-like: red above 200, green above 80 and blue below 100.
        CropPoint mark = onScreen((int) (image().getWidth() - half - 25), (int) (image().getHeight() - half - 25));
        int pixel = drawn.getPixel((int) mark.x, (int) mark.y);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) > 80 && Color.blue(pixel) < 100);
    }

    /** A tap on a bar at the given fraction of its width. */
    private static void seek(View bar, float fraction) {
        // Both events sit at mid-height and carry time 0.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() * fraction, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() * fraction, bar.getHeight() / 2f, 0));
    }

    private static void touch(View view, int action, CropPoint p) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, p.x, p.y, 0));
    }

    /** The screen point of a photo pixel. */
    private CropPoint onScreen(int x, int y) {
        return new CropPoint(x, y).transform(panel.getEditSession().getCropView().getMatrix());
    }

    /** A one-finger stroke on the photo along row y, from x0 to x1. */
    private void stroke(int x0, int x1, int y) throws Exception {
        View ground = panel.getEditSession().getCropView().getImageView();
        touch(ground, MotionEvent.ACTION_DOWN, onScreen(x0, y));
        // For stroke(20, 180, 50), the finger goes down at 20, moves at 30, 40 and on up to 180,
        // and lifts at 180, all on row 50.
        for (int x = x0 + 10; x <= x1; x += 10)
            touch(ground, MotionEvent.ACTION_MOVE, onScreen(x, y));
        touch(ground, MotionEvent.ACTION_UP, onScreen(x1, y));
        // The 400 ms of real sleep lets other threads run before the looper is drained.
        Thread.sleep(400);
        idle();
    }

    /** After OK and after Cancel the photo is fitted again and keeps its watermark. */
    @Test
    public void rotateRightSwapsTheSidesAndCancelKeepsThePhoto() throws Exception {
        WatermarkManager.getInstance(RuntimeEnvironment.getApplication()).selectWatermark(1);
        start(halves(Color.RED, Color.BLUE), "OneKeyRotateEffect");
        ViewGroup buttons = ((RotateMenuLayout) panel.getOverlayView()).getButtonBar();
        // Child 1 of the button bar turns the photo right. Red ends up at the top and blue at the
        // bottom of a 100x200 photo.
        buttons.getChildAt(1).performClick();
        idle();
        ok();
        assertFittedWithTheWatermark();
        assertEquals(100, image().getWidth());
        assertEquals(200, image().getHeight());
        assertEquals(Color.RED, image().getPixel(50, 20));
        assertEquals(Color.BLUE, image().getPixel(50, 180));
        assertEquals(1, panel.getHistoryManager().getIndex());

        tap("OneKeyRotateEffect");
        buttons = ((RotateMenuLayout) panel.getOverlayView()).getButtonBar();
        // Child 3 is tried and then cancelled. The width, the red top, the history index and the
        // fit all stay as after the first OK.
        buttons.getChildAt(3).performClick();
        idle();
        cancel();
        assertEquals(100, image().getWidth());
        assertTrue(Color.red(image().getPixel(50, 20)) > 200);
        assertEquals(1, panel.getHistoryManager().getIndex());
        assertFittedWithTheWatermark();
    }

    @Test
    public void toneSaturationAtZeroGreysThePhoto() throws Exception {
        start(halves(Color.rgb(200, 60, 60), Color.rgb(60, 60, 200)), "GlobalToneEffect");
        // With the saturation bar at 0, the reddish left half must come out with every channel
        // within 3 of green, which is grey.
        seek(panel.getOverlayView().findViewById(R.id.saturation_degree_layout), 0f);
        ok();
        int pixel = image().getPixel(20, 50);
        assertTrue(Math.abs(Color.red(pixel) - Color.green(pixel)) < 3);
        assertTrue(Math.abs(Color.blue(pixel) - Color.green(pixel)) < 3);
    }

    @Test
    public void sharpenRaisesTheEdgeContrast() throws Exception {
        start(halves(Color.rgb(100, 100, 100), Color.rgb(150, 150, 150)), "GlobalUnsharpEffect");
        // The real sleep and the looper drain let the sharpen menu settle before its bar is set to
        // the maximum.
        Thread.sleep(300);
        idle();
        seek(((UnshapeMenuLayout) panel.getOverlayView()).getDegreeBarLayout().getSeekBar(), 1f);
        ok();
        // The dark side of the edge at x 99 must drop below 100 and the light side at x 100 must
        // rise above 150.
        assertTrue(Color.red(image().getPixel(99, 50)) < 100);
        assertTrue(Color.red(image().getPixel(100, 50)) > 150);
    }

    /** The sharp circle starts at the centre and follows a drag, pixel for pixel of the photo. */
    @Test
    public void blurKeepsTheDraggedCentreSharp() throws Exception {
        start(stripes(), "GlobalBlurEffect");
        View ground = panel.getEditSession().getCropView().getImageView();
        CropPoint from = onScreen(100, 50), to = onScreen(40, 50);
        touch(ground, MotionEvent.ACTION_DOWN, from);
        // The first sample of this move is at the start point, and addBatch adds the end point as
        // the current one. A single move event thus carries the whole drag.
        MotionEvent move = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, from.x, from.y, 0);
        move.addBatch(SystemClock.uptimeMillis(), to.x, to.y, 1, 1, 0);
        ground.dispatchTouchEvent(move);
        touch(ground, MotionEvent.ACTION_UP, to);
        ok();
        // By the stripe rule, x 85 must stay exactly black and x 87 exactly white, while x 150 is
        // blurred to a grey between 60 and 200.
        assertEquals(Color.BLACK, image().getPixel(85, 50));
        assertEquals(Color.WHITE, image().getPixel(87, 50));
        int far = Color.red(image().getPixel(150, 50));
        assertTrue(far > 60 && far < 200);
    }

    /** Two steps through the top bar: undo shows the first step, then the photo; redo brings both back. */
    @Test
    public void undoAndRedoWalkThroughTheSteps() throws Exception {
        start(halves(Color.rgb(200, 60, 60), Color.rgb(60, 60, 200)), "GlobalToneEffect");
        View undo = activity.findViewById(R.id.top_btn_undo), redo = activity.findViewById(R.id.top_btn_redo);
        seek(panel.getOverlayView().findViewById(R.id.brightness_degree_layout), 1f);
        ok();
        // This is the right half's red after the brightness bar is set to the maximum; it must
        // rise above the photo's 60.
        int lighter = Color.red(image().getPixel(150, 50));
        assertTrue(lighter > 100);
        tap("OneKeyRotateEffect");
        ((RotateMenuLayout) panel.getOverlayView()).getButtonBar().getChildAt(1).performClick();
        idle();
        ok();
        // A new step leaves nothing to redo.
        assertFalse(redo.isEnabled());
        undo.performClick();
        idle();
        // The first undo brings back the 200-wide lighter photo. The second brings back the
        // original red of 60 with nothing left to undo.
        assertEquals(200, image().getWidth());
        assertEquals(lighter, Color.red(image().getPixel(150, 50)), 3);
        assertTrue(undo.isEnabled() && redo.isEnabled());
        undo.performClick();
        idle();
        assertEquals(60, Color.red(image().getPixel(150, 50)), 3);
        assertFalse(undo.isEnabled());
        redo.performClick();
        idle();
        redo.performClick();
        idle();
        // Two redos return to the 100-wide rotated photo with nothing left to redo.
        assertEquals(100, image().getWidth());
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
    }

    @Test
    public void mosaicStrokeAveragesTheBlocksUnderItAndUndoesAndRedoes() throws Exception {
        start(stripes(), "MosaicEffect");
        // The real sleep and the looper drain let the mosaic effect set up before the stroke.
        Thread.sleep(600);
        idle();
        stroke(20, 180, 50);
        MosaicEffect mosaic = (MosaicEffect) EffectManager.currentEffect;
        // The mosaic's own undo clears the ink at (100, 50) to 0, and its redo puts the ink back
        // before OK.
        mosaic.mUndoRedoLayout.findViewById(R.id.undo_layout).performClick();
        Thread.sleep(400);
        idle();
        assertEquals(0, mosaic.inkCanvas.bitmap.getPixel(100, 50));
        mosaic.mUndoRedoLayout.findViewById(R.id.redo_layout).performClick();
        Thread.sleep(400);
        idle();
        ok();
        // 0x7F is the average of the black and white stripes under the stroke. Row 5 is off the
        // stroke and keeps its stripes: x 98 gives 49, which is odd and white, and x 100 gives 50,
        // which is even and black.
        assertEquals(0x7F, Color.red(image().getPixel(100, 50)));
        assertEquals(0x7F, Color.red(image().getPixel(101, 50)));
        assertEquals(Color.WHITE, image().getPixel(98, 5));
        assertEquals(Color.BLACK, image().getPixel(100, 5));
    }

    @Test
    public void removerKeepsItsBrushSizeForTheNextUse() throws Exception {
        start(halves(Color.RED, Color.BLUE), "PartialRemoverEffect");
        // A tap at 0.3 of the bar's width is expected to leave the brush size at 25 when the
        // remover is opened again.
        seek(((BeautifyMenu) panel.getOverlayView()).getSeekBar(), 0.3f);
        ok();
        tap("PartialRemoverEffect");
        assertEquals(25, ((BeautifyMenu) panel.getOverlayView()).getSeekBar().getProgress());
    }

    /** The blur brush (first slot) smooths the edge under its stroke, the eraser takes the stroke's right part back, Cancel keeps the photo. */
    @Test
    public void mosaicBlurBrushAndEraserThenCancel() throws Exception {
        start(halves(Color.BLACK, Color.WHITE), "MosaicEffect");
        Thread.sleep(600);
        idle();
        MosaicEffect mosaic = (MosaicEffect) EffectManager.currentEffect;
        // iv_1, the first slot, selects the blur brush.
        mosaic.mMenuLayout.findViewById(R.id.iv_1).performClick();
        Thread.sleep(600);
        idle();
        stroke(20, 180, 50);
        // The eraser stroke from 130 to 180 takes back the right part of the blur, so (140, 50)
        // must be pure white again.
        activity.findViewById(R.id.mosaic_eraser).performClick();
        idle();
        stroke(130, 180, 50);
        ok();
        assertEquals(Color.WHITE, image().getPixel(140, 50));
        int left = Color.red(image().getPixel(95, 50)), right = Color.red(image().getPixel(105, 50));
        // Around the black and white edge at x 100, both sides must be softened, with the left
        // side still darker than the right.
        assertTrue(left > 30 && left < right && right < 225);
        assertEquals(Color.WHITE, image().getPixel(105, 5));

        tap("MosaicEffect");
        Thread.sleep(600);
        idle();
        stroke(20, 180, 5);
        // A stroke on row 5 that is then cancelled must leave that row white and the history index
        // at 1.
        cancel();
        assertEquals(Color.WHITE, image().getPixel(105, 5));
        assertEquals(1, panel.getHistoryManager().getIndex());
    }

    /** The guide shows centred on the first use only; holding compare shows the photo as it came in; Cancel ends it with no step. */
    @Test
    public void removerGuideOnceCompareAndCancel() throws Exception {
        start(halves(Color.RED, Color.BLUE), "PartialRemoverEffect");
        // The toast sits at the centre on the first use and at the top on the second.
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        PartialRemoverEffect remover = (PartialRemoverEffect) EffectManager.currentEffect;
        View compare = panel.getOverlayView().findViewById(R.id.layout_compare_text);
        touch(compare, MotionEvent.ACTION_DOWN, new CropPoint(5, 5));
        // While compare is held down, the current bitmap must be the remover's original. When it
        // is released, it must be the preview again.
        assertTrue(image() == remover.originalBitmap);
        touch(compare, MotionEvent.ACTION_UP, new CropPoint(5, 5));
        assertTrue(image() == remover.previewBitmap);
        cancel();
        // Cancel clears the current effect and adds no history step.
        assertEquals(null, EffectManager.currentEffect);
        assertEquals(0, panel.getHistoryManager().getIndex());
        tap("PartialRemoverEffect");
        assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
        cancel();
    }

    @Test
    public void cropKeepsTheBoxAndRefusesABoxOutsideThePhoto() throws Exception {
        WatermarkManager.getInstance(RuntimeEnvironment.getApplication()).selectWatermark(1);
        start(halves(Color.RED, Color.BLUE), "CropEffect");
        View ground = panel.getEditSession().getCropView().getImageView();
        // points[0] is a static corner handle; a copy is kept to compare against later.
        CropPoint corner = new CropPoint(CropHandles.points[0]);
        touch(ground, MotionEvent.ACTION_DOWN, corner);
        // A drag 1000 px up and left would take the box outside the photo, so the corner must not
        // move.
        touch(ground, MotionEvent.ACTION_MOVE, new CropPoint(corner.x - 1000, corner.y - 1000));
        touch(ground, MotionEvent.ACTION_UP, new CropPoint(corner.x - 1000, corner.y - 1000));
        assertEquals(corner.x, CropHandles.points[0].x, 0.01);
        float[] m = new float[9];
        panel.getEditSession().getCropView().getMatrix().getValues(m);
        // m[0] is the matrix's x scale, so this point is 10 photo pixels inward on each axis.
        CropPoint in = new CropPoint(corner.x + 10 * m[0], corner.y + 10 * m[0]);
        touch(ground, MotionEvent.ACTION_DOWN, corner);
        touch(ground, MotionEvent.ACTION_MOVE, in);
        touch(ground, MotionEvent.ACTION_UP, in);
        ok();
        // The crop is expected to be about 150x70. Red at the top left and blue at the bottom
        // right show the box still spans both halves.
        assertEquals(150, image().getWidth(), 2);
        assertEquals(70, image().getHeight(), 2);
        assertEquals(Color.RED, image().getPixel(2, 2));
        assertEquals(Color.BLUE, image().getPixel(image().getWidth() - 3, image().getHeight() - 3));
        assertFittedWithTheWatermark();
    }

    /** A drag of plain moves, with no history samples, takes the sharp circle along with the finger. */
    @Test
    public void blurCentreFollowsAPlainDrag() throws Exception {
        start(stripes(), "GlobalBlurEffect");
        // The stroke sends only plain moves, one every 10 px, so the move events carry no history
        // samples.
        stroke(100, 160, 50);
        ok();
        // By the stripe rule, x 160 gives 80, which is even and black, and x 162 gives 81, which
        // is odd and white. Both are kept sharp, while x 40 is blurred.
        assertEquals(Color.BLACK, image().getPixel(160, 50));
        assertEquals(Color.WHITE, image().getPixel(162, 50));
        int far = Color.red(image().getPixel(40, 50));
        assertTrue(far > 60 && far < 200);
    }
}
