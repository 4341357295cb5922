/*
 * Drives the editor activity the way a user would, on a generated 300x200 photo written to the
 * cache dir: stickers, a bubble whose text comes from the input activity, bundled and downloaded
 * frames, watermarks, and pinches. open() loads the photo and waits for the first history step.
 * add(), touchButton(), pick() and okOrCancel() then act on the panel, and each ends in idle(),
 * which turns the main looper and lays the window out at 320x470 so screen positions hold. Results
 * are read from the session's current bitmap, with screen points mapped back to photo pixels
 * through the inverse of the crop view's matrix. Reflection reaches the private panel and its OK
 * and Cancel buttons.
 */
package com.torvevan.modfuts.effectlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.torvevan.modfuts.FirstActivity;
import com.torvevan.modfuts.R;
import com.torvevan.modfuts.crop.CropImageBase;
import com.torvevan.modfuts.crop.CropImageView;
import com.torvevan.modfuts.crop.EditorPanel;
import com.torvevan.modfuts.crop.StickerTextView;
import com.torvevan.modfuts.crop.TextInputActivity;
import com.torvevan.modfuts.crop.WatermarkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;

/** The decorations, run as a user does on a plain blue 300x200 photo: add, place, OK (or Cancel), save. */
@RunWith(RobolectricTestRunner.class)
public class DecorateTest {
    /**
     * The same 60, 120, 200 components that isPhoto compares against.
     */
    private static final int PHOTO = Color.rgb(60, 120, 200);
    /**
     * Both fields are set by open(), which every test except the parcel test calls first.
     */
    private FirstActivity activity;
    private EditorPanel panel;

    @Before
    @After
    public void resetTapGuard() throws Exception {
        new EditCatalogTest().resetTapGuard();
    }

    private void open() throws Exception {
        // PNG is lossless, so the activity loads exactly PHOTO from the file Uri handed over as
        // intent data.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity = Robolectric.buildActivity(FirstActivity.class, new Intent().setData(Uri.fromFile(file))).setup().get();
        // panel is a private field of the activity, so it is read by reflection.
        Field field = FirstActivity.class.getDeclaredField("panel");
        field.setAccessible(true);
        panel = (EditorPanel) field.get(activity);
        // History index 0 means the loaded photo is in place as the first step. This allows up to
        // 100 rounds of about 50 ms of real time each.
        idle(100, () -> panel.getHistoryManager().getIndex() == 0);
    }

    private interface Condition { boolean holds(); }

    /** Runs posted work (and lets worker threads run) until the condition holds. */
    private void idle(int steps, Condition condition) throws Exception {
        // Each round sleeps 50 ms of real time so worker threads can progress, then advances the
        // looper by 50 ms. The rounds stop as soon as the condition holds, and with 0 steps they
        // are skipped.
        for (int i = 0; i < steps && !condition.holds(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A further 600 ms runs whatever the condition. For example, idle(0, () -> true) only
        // drains 600 ms and lays out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View decor = activity.getWindow().getDecorView();
        // The layout gives every view a size and a window position, which later touches and
        // getChildAt depend on.
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 320, 470);
    }

    /** The add button, then the catalog entry of the effect. */
    private void add(String effectName) throws Exception {
        // The add button shows the catalog, and every entry whose icon name matches is clicked.
        // The wait ends once the effect's gallery has an adapter.
        activity.findViewById(R.id.add_button_layout).performClick();
        AdapterView<?> catalog = panel.getActionGallery();
        for (int i = 0; i < catalog.getAdapter().getCount(); i++)
            if (effectName.equals(((EffectAttributes) catalog.getItemAtPosition(i)).getIconName()))
                catalog.performItemClick(catalog, i, i);
        idle(20, () -> panel.getGalleryView().getAdapter() != null);
    }

    private void pick(int position) throws Exception {
        AdapterView<?> gallery = panel.getGalleryView();
        // getChildAt only returns a view because idle() laid the gallery out earlier.
        gallery.performItemClick(gallery.getChildAt(position), position, position);
        idle(0, () -> true);
    }

    private void okOrCancel(boolean ok) throws Exception {
        // OK is the right button and Cancel the left; both are private fields of the panel.
        Field button = EditorPanel.class.getDeclaredField(ok ? "rightButtonView" : "leftButtonView");
        button.setAccessible(true);
        ((View) button.get(panel)).performClick();
        idle(0, () -> true);
    }

    /** A tap at the centre of a view, sent to the window at its screen position. */
    private void touchButton(int id) throws Exception {
        // The window position plus half the size gives the centre in window coordinates.
        // Dispatching there through the decor view sends the tap down the real view hierarchy
        // instead of calling performClick.
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float[] centre = {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
        long down = SystemClock.uptimeMillis();
        touch(activity.getWindow().getDecorView(), down, MotionEvent.ACTION_DOWN, centre);
        touch(activity.getWindow().getDecorView(), down, MotionEvent.ACTION_UP, centre);
        idle(20, () -> panel.getGalleryView().getAdapter() != null);
    }

    /** The photo's colour, give or take the rounding of a saved and reloaded step. */
    private static boolean isPhoto(int pixel) {
        // Channel differences are summed and must stay under 8. For example, (62, 118, 203) gives
        // 2 + 2 + 3 = 7 and passes.
        return Math.abs(Color.red(pixel) - 60) + Math.abs(Color.green(pixel) - 120) + Math.abs(Color.blue(pixel) - 200) < 8;
    }

    private void tapText(String text) throws Exception {
        ArrayList<View> views = new ArrayList<>();
        // Only the first view found with the text is clicked.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        idle(0, () -> true);
    }

    private View ground() {
        // Touches on the photo go to this image view.
        return panel.getEditSession().getCropView().getImageView();
    }

    private Bitmap image() {
        // This is the bitmap that OK commits and that history restores.
        return panel.getEditSession().getCurrentBitmap();
    }

    private static void touch(View view, long down, int action, float[] p) {
        // All events of one gesture share the down time, while each event carries the current
        // time.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p[0], p[1], 0));
    }

    private void tap(float[] p) throws Exception {
        long down = SystemClock.uptimeMillis();
        touch(ground(), down, MotionEvent.ACTION_DOWN, p);
        touch(ground(), down, MotionEvent.ACTION_UP, p);
        idle(0, () -> true);
    }

    /** A point of a layer's bitmap on the screen. */
    private static float[] onScreen(CropImageBase layer, float x, float y) {
        // Bitmap coordinates of the layer are mapped through its own matrix into view coordinates.
        float[] p = {x, y};
        layer.getMatrix().mapPoints(p);
        return p;
    }

    /** A point on the screen in the photo's pixels. */
    private float[] inPhoto(float[] p) {
        Matrix inverse = new Matrix();
        panel.getEditSession().getCropView().getMatrix().invert(inverse);
        // The array is cloned so the caller's point is left unchanged.
        float[] q = p.clone();
        inverse.mapPoints(q);
        return q;
    }

    private int pixel(Bitmap bitmap, float[] p) {
        // Coordinates are truncated to whole pixels.
        return bitmap.getPixel((int) p[0], (int) p[1]);
    }

    /** A sticker dragged and applied stands where it was put; Cancel drops a new one. */
    @Test
    public void aStickerMovedAndOkStandsWhereItWasPlacedAndCancelDropsIt() throws Exception {
        open();
        add("AddingDecorationEffect");
        // iv_1 in the decoration menu adds a sticker, which becomes item 0 of the session.
        activity.findViewById(R.id.iv_1).performClick();
        CropImageBase sticker = panel.getEditSession().getItems().get(0);
        float[] from = onScreen(sticker, sticker.bitmapWidth / 2f, sticker.bitmapHeight / 2f);
        // The drop point is 60 px left of and 60 px above the sticker's centre, reached in two
        // moves of 30.
        float[] to = {from[0] - 60, from[1] - 60};
        long down = SystemClock.uptimeMillis();
        touch(ground(), down, MotionEvent.ACTION_DOWN, from);
        touch(ground(), down, MotionEvent.ACTION_MOVE, new float[]{from[0] - 30, from[1] - 30});
        touch(ground(), down, MotionEvent.ACTION_MOVE, to);
        touch(ground(), down, MotionEvent.ACTION_UP, to);
        // left is 25 px right of and 25 px above the old centre, which puts it 85 px right of and
        // 35 px below the new one. After OK it must show the photo, while the drop point must not.
        float[] placed = inPhoto(to), left = inPhoto(new float[]{from[0] + 25, from[1] - 25});
        okOrCancel(true);
        assertFalse(isPhoto(pixel(image(), placed)));
        assertTrue(isPhoto(pixel(image(), left)));
        // Index 1 means exactly one step was added after loading.
        assertEquals(1, panel.getHistoryManager().getIndex());

        // A second sticker (iv_2) is cancelled: the photo and the history index stay as they were.
        add("AddingDecorationEffect");
        activity.findViewById(R.id.iv_2).performClick();
        okOrCancel(false);
        assertTrue(isPhoto(pixel(image(), left)));
        assertEquals(1, panel.getHistoryManager().getIndex());
    }

    /** The bubble's edit flag (its bottom-left corner) opens the text input; the text comes back and is drawn in the bubble. */
    @Test
    public void aBubbleGetsItsTextFromTheInputAndOkDrawsIt() throws Exception {
        open();
        add("AddingBubbleEffect");
        // The bubble's centre is kept in photo pixels so the text can be looked for after OK.
        CropImageBase bubble = panel.getEditSession().getItems().get(0);
        float[] centre = inPhoto(onScreen(bubble, bubble.bitmapWidth / 2f, bubble.bitmapHeight / 2f));
        // The tap lands on the bottom-left corner of the bubble bitmap, mapped to the screen.
        tap(onScreen(bubble, 0, bubble.bitmapHeight));
        // The intent the editor started is replayed in a real TextInputActivity. Its result is
        // then delivered back with receiveResult.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        TextInputActivity input = Robolectric.buildActivity(TextInputActivity.class, edit).setup().get();
        ((EditText) input.findViewById(R.id.content)).setText("你好 ABC");
        input.findViewById(R.id.content_ok).performClick();
        shadowOf(activity).receiveResult(edit, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        okOrCancel(true);

        // This counts the pixels with red and blue below 100 in a 120x40 box around the bubble's
        // centre, which are the drawn text.
        int dark = 0;
        for (int x = (int) centre[0] - 60; x < centre[0] + 60; x++)
            for (int y = (int) centre[1] - 20; y < centre[1] + 20; y++)
                if (Color.red(image().getPixel(x, y)) < 100 && Color.blue(image().getPixel(x, y)) < 100)
                    dark++;
        // 30 px above the centre, the red must exceed 200, well above the photo's 60.
        assertTrue(Color.red(pixel(image(), new float[]{centre[0], centre[1] - 30})) > 200);
        assertTrue(dark > 50);
    }

    /** The frame button lists the bundled frames; a pieced frame and an overlay frame each hold the photo inside. */
    @Test
    public void eachBundledFrameHoldsThePhotoInside() throws Exception {
        open();
        touchButton(R.id.frame_button_layout);
        // The tap through the window must start the frame effect, whose gallery lists 2 frames.
        assertTrue(panel.isEffectRunning() && EffectManager.currentEffect instanceof AddingNewFrameEffect);
        assertEquals(2, panel.getGalleryView().getAdapter().getCount());
        pick(0);
        okOrCancel(true);
        // Frame 0 keeps the width at 300. Its corner at (2, 2) is opaque but not the photo, while
        // the centre still is.
        assertEquals(300, image().getWidth());
        assertTrue(!isPhoto(image().getPixel(2, 2)) && Color.alpha(image().getPixel(2, 2)) == 255);
        assertTrue(isPhoto(image().getPixel(150, 100)));

        // One tap opens the frames again, after OK as after Cancel.
        touchButton(R.id.frame_button_layout);
        assertTrue(panel.isEffectRunning() && EffectManager.currentEffect instanceof AddingNewFrameEffect);
        pick(0);
        okOrCancel(false);
        // After a Cancel, one tap must still open the frame effect.
        touchButton(R.id.frame_button_layout);
        assertTrue(panel.isEffectRunning() && EffectManager.currentEffect instanceof AddingNewFrameEffect);
        pick(1);
        okOrCancel(true);
        // Frame 1 is expected to paint exactly this colour at (10, 10).
        assertEquals(Color.rgb(141, 110, 99), image().getPixel(10, 10));
        assertTrue(isPhoto(image().getPixel(image().getWidth() / 2, image().getHeight() / 2)));
        // Two OKs make index 2; the cancelled frame added no step.
        assertEquals(2, panel.getHistoryManager().getIndex());
    }

    /** A tap on the watermark spot opens the picker; the saved file carries the chosen watermark, and none once "none" is chosen. */
    @Test
    public void theChosenWatermarkIsSavedAndNoneSavesNone() throws Exception {
        // The watermark starts at choice 0 even before the activity opens.
        WatermarkManager.getInstance(RuntimeEnvironment.getApplication()).selectWatermark(0);
        open();
        // The permission is granted so the save path has it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int choice : new int[]{1, 0}) {
            // Point (240, 140) of the crop view's bitmap is mapped to the screen and tapped; it
            // must open the watermark effect.
            tap(onScreen(panel.getEditSession().getCropView(), 240, 140));
            assertTrue(EffectManager.currentEffect instanceof AddingWatermarkEffect);
            pick(choice);
            okOrCancel(true);
            // Tapping the view with this text and then the dialog's positive button starts the
            // save. The wait lasts until history reports a saved state.
            tapText("保存");
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            idle(100, () -> panel.getHistoryManager().isSavedState());
            Bitmap saved = BitmapFactory.decodeFile(panel.getHistoryManager().getPendingUri().getPath());
            // The saved file is decoded from the pending Uri. Its red at (237, 137) must exceed
            // 150 with watermark 1 and stay under 100 with none, near the photo's 60.
            int red = Color.red(saved.getPixel(237, 137));
            assertTrue(choice == 1 ? red > 150 : red < 100);
        }
    }

    /** A downloaded frame whose top edge is wider than its left edge holds the photo just inside both edges. */
    @Test
    public void aFrameWithUnequalEdgesHoldsThePhotoInside() throws Exception {
        open();
        touchButton(R.id.frame_button_layout);
        // A frame directory is built from three asset pieces plus a config with a top width of 60
        // and a left width of 30. Its centre colour has all components 0.
        File dir = new File(activity.getCacheDir(), "frame");
        dir.mkdirs();
        for (String piece : new String[]{"1", "2", "4"})
            try (InputStream in = activity.getAssets().open("frame_n_img/cf1/" + piece)) {
                Files.copy(in, new File(dir, piece).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        Files.write(new File(dir, "config").toPath(), ("{\"number\":4,\"topwidth\":60,\"topwidthinner\":10,\"leftwidth\":30,"
                + "\"leftwidthinner\":10,\"center\":\"color\",\"centercolora\":0,\"centercolorr\":0,\"centercolorg\":0,\"centercolorb\":0}").getBytes());
        // The item is handed straight to the running frame effect. The trailing slash on iconPath
        // joins it to the piece and config names.
        EffectItem item = new EffectItem();
        item.enabled = true;
        item.iconPath = dir.getPath() + "/";
        ((AddingNewFrameEffect) EffectManager.currentEffect).onBitmapReady(null, item);
        okOrCancel(true);
        // x 5 and y 10 must fall on the frame, while x 20 and y 25 must show the photo.
        assertFalse(isPhoto(image().getPixel(5, 100)) || isPhoto(image().getPixel(150, 10)));
        assertTrue(isPhoto(image().getPixel(20, 100)) && isPhoto(image().getPixel(150, 25)));
    }

    /** Bubble, theme and cleavage come back from a parcel as themselves. */
    @Test
    public void effectTypesComeBackFromAParcel() {
        for (EffectType type : new EffectType[]{EffectType.BUBBLE, EffectType.THEME, EffectType.CLEAVAGE}) {
            Parcel parcel = Parcel.obtain();
            // The parcel is rewound before reading. The == check requires the very same enum
            // constant to come back, not just an equal value.
            parcel.writeParcelable(type, 0);
            parcel.setDataPosition(0);
            assertTrue(type == parcel.readParcelable(EffectType.class.getClassLoader()));
            parcel.recycle();
        }
    }

    /** A bubble pinched out by a tenth grows by a tenth and pinched back is its size again; reset, its text stays on it. */
    @Test
    public void aPinchedBubbleFollowsTheFingersAndItsTextFollowsAReset() throws Exception {
        open();
        add("AddingBubbleEffect");
        CropImageView bubble = (CropImageView) panel.getEditSession().getItems().get(0);
        // The span goes from 100 to 110, a ratio of 1.1. For a matrix with no skew, mapRadius(1)
        // reads back that scale.
        pinch(bubble, 100, 110);
        assertEquals(1.1f, bubble.getMatrix().mapRadius(1), 0.01f);
        pinch(bubble, 110, 100);
        assertEquals(1f, bubble.getMatrix().mapRadius(1), 0.01f);
        // Then one finger from its centre moves it, at its size.
        float[] before = new float[9], after = new float[9];
        bubble.getMatrix().getValues(before);
        drag(bubble, 30);
        bubble.getMatrix().getValues(after);
        // Index 2 of the values is the x translation, which must grow by the 30 px of the drag.
        assertEquals(before[2] + 30, after[2], 0.5f);
        assertEquals(1f, bubble.getMatrix().mapRadius(1), 0.01f);

        bubble.resetImageView();
        // The private text matrix is read right after the reset. An update must then leave it
        // equal, which shows the reset already placed the text.
        Field text = StickerTextView.class.getDeclaredField("mTextMatrix");
        text.setAccessible(true);
        Matrix shown = (Matrix) text.get(bubble.getTextView());
        bubble.updateTextMatrix();
        assertEquals(text.get(bubble.getTextView()), shown);
    }

    /** One finger from the bubble's centre, moved right by the given pixels in two moves, sent to the window. */
    private void drag(CropImageBase bubble, float by) throws Exception {
        float[] c = onScreen(bubble, bubble.bitmapWidth / 2f, bubble.bitmapHeight / 2f);
        int[] at = new int[2];
        ground().getLocationInWindow(at);
        // The bubble's screen centre is offset by the ground's window position, since events go to
        // the decor view.
        float x = at[0] + c[0], y = at[1] + c[1];
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The x offsets are by * min(i, 2) / 2. For by = 30 that is 0, 15, 30 and 30 for down,
        // move, move and up, 20 ms apart.
        for (int i = 0; i < actions.length; i++)
            activity.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(down, down + 20 * i, actions[i], x + by * Math.min(i, 2) / 2, y, 0));
        idle(0, () -> true);
    }

    /** Two fingers across the bubble's centre, drawn from span a to span b in two moves, sent to the window. */
    private void pinch(CropImageBase bubble, float a, float b) throws Exception {
        float[] c = onScreen(bubble, bubble.bitmapWidth / 2f, bubble.bitmapHeight / 2f);
        int[] at = new int[2];
        ground().getLocationInWindow(at);
        // The second finger's index is shifted into the action, so POINTER_DOWN and POINTER_UP
        // refer to pointer 1.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        // Fingers sit span/2 either side of the centre. For 100 to 110 they are 100, 100, 105,
        // 110, 110 and 110 apart across the six events.
        float[] spans = {a, a, (a + b) / 2, b, b, b};
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            // Only the first down and the last up carry a single pointer; every other event
            // carries both.
            int count = i == 0 || i == 5 ? 1 : 2;
            MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
            MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[count];
            for (int f = 0; f < count; f++) {
                ids[f] = new MotionEvent.PointerProperties();
                ids[f].id = f;
                points[f] = new MotionEvent.PointerCoords();
                points[f].x = at[0] + c[0] + (f == 0 ? -spans[i] : spans[i]) / 2;
                points[f].y = at[1] + c[1];
            }
            activity.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i], count, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        idle(0, () -> true);
    }
}
