/*
 * Drives the photo editor activity under Robolectric through opening, undo, saving with its
 * permission and name dialogs, material-driven effect menus, custom filter folders, Back handling
 * and background saving. Each test starts the activity with a freshly written two-colour PNG as
 * its data. It then reads the private panel by reflection to reach the history, edit session and
 * sub-panel. Work done on other threads is awaited with waitFor. Pixel checks sample (150,200) in
 * the red half and (450,200) in the blue half.
 */
package com.torvevan.modfuts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.torvevan.modfuts.crop.BitmapFileCache;
import com.torvevan.modfuts.crop.BitmapSaver;
import com.torvevan.modfuts.crop.BottomSelectorView;
import com.torvevan.modfuts.crop.EditorPanel;
import com.torvevan.modfuts.crop.EffectMenuView;
import com.torvevan.modfuts.crop.FilterAdapter;
import com.torvevan.modfuts.crop.StorageDirs;
import com.torvevan.modfuts.crop.TwoWaysRangeSeekBar;
import com.torvevan.modfuts.util.MaterialRepository;
import com.torvevan.modfuts.util.MaterialType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {
    private FirstActivity editor;
    /**
     * Read from the activity's private field named panel; renaming that field breaks every test
     * here.
     */
    private EditorPanel panel;
    /**
     * Kept so the camera test can compare the saved bytes with the file that was opened.
     */
    private File photo;

    /** Opens the editor on a 600x400 PNG, red on the left, blue on the right, and waits until it is the first step. */
    private void open() throws Exception {
        open(new Intent());
    }

    private void open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, so the panel field is
        // already set when reflection reads it.
        editor = Robolectric.buildActivity(FirstActivity.class, intent.setData(photoUri())).setup().get();
        Field field = FirstActivity.class.getDeclaredField("panel");
        field.setAccessible(true);
        panel = (EditorPanel) field.get(editor);
        // Loading runs off the main thread. Tests use the history only after index 0, the loaded
        // photo as the first step, is reached.
        waitFor(() -> panel.getHistoryManager().getIndex() == 0);
    }

    private Uri photoUri() throws Exception {
        // The same cache file is overwritten on each call.
        photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Columns 0 to 299 are painted red and columns 300 to 599 stay blue, which puts the two
        // sample points one in each half.
        new Canvas(bitmap).drawRect(0, 0, 300, 400, red);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless, so the decoded photo has exactly these colours; the quality
            // argument does not matter for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(photo);
    }

    /** Runs posted work until the condition holds; loading and saving run on other threads. */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 250 rounds of 20 ms looper idle plus 20 ms sleep, about ten seconds. The sleep
        // lets background threads run, and the idle delivers what they post to the main thread.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Checking once more after the loop makes a timeout fail the test instead of passing
        // unnoticed.
        assertTrue(condition.call());
    }

    private void tap(String text) {
        ArrayList<View> views = new ArrayList<>();
        // Only the first view with the text is clicked, so if several match, their order in the
        // view tree decides which one. If none match, get(0) throws.
        editor.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** A finger down and up at the centre of the view, sent to the window at that screen position. */
    private void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view in window coordinates, which is what the decor view expects.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = editor.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // Sent through the window rather than performClick, so the real touch path of the target
        // view decides the result. The 50 ms between down and up keeps it a short press.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private Bitmap photo() {
        // The crop view's bitmap is the picture of the current history step.
        return panel.getEditSession().getCropView().getBitmap();
    }

    @Test
    public void openingAPhotoShowsItAsTheFirstStep() throws Exception {
        open();
        assertEquals(600, photo().getWidth());
        assertEquals(400, photo().getHeight());
        assertFalse(editor.findViewById(R.id.top_btn_undo).isEnabled());
        // Fitted: as wide as the image view and inside it.
        RectF shown = new RectF(0, 0, 600, 400);
        // The crop view's matrix maps image coordinates to view coordinates, so the mapped
        // rectangle is where the photo is drawn.
        panel.getEditSession().getCropView().getMatrix().mapRect(shown);
        View image = editor.findViewById(R.id.image);
        // A tolerance of one pixel allows for float rounding in the fit scale.
        assertEquals(image.getWidth(), shown.width(), 1);
        assertTrue(shown.top >= 0 && shown.bottom <= image.getHeight());
    }

    /** A photo named by the "ImageUri" extra wins over the data; one that cannot be read closes the editor. */
    @Test
    public void anUnreadablePhotoClosesTheEditor() throws Exception {
        // The data URI is a readable photo, so the only reason for closing is the unreadable
        // extra.
        editor = Robolectric.buildActivity(FirstActivity.class, new Intent().setData(photoUri())
                .putExtra("ImageUri", Uri.parse("file:///missing.png"))).setup().get();
        waitFor(() -> editor.isFinishing());
        assertEquals(editor.getString(R.string.oom_retry), ShadowToast.getTextOfLatestToast());
    }

    /** A rotation applied with OK is a new step; undo brings the stored first step back. */
    @Test
    public void anAppliedEffectIsAStepThatUndoTakesBack() throws Exception {
        open();
        editor.findViewById(R.id.edit_button_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // The action is picked by its position, item 1 of the gallery; changing the gallery's
        // order breaks this test.
        panel.getActionGallery().performItemClick(panel.getActionGallery().getChildAt(1), 1, 1);
        tap("左转");
        tap("确定");
        // A quarter turn swaps the sides, so the 600x400 photo becomes 400 wide.
        assertEquals(400, photo().getWidth());
        assertTrue(editor.findViewById(R.id.top_btn_undo).isEnabled());
        // The step's file is written in the background, so undo is tried only once the current
        // step has a saved URI.
        waitFor(() -> panel.getHistoryManager().getCurrent().getSavedUri() != null);

        editor.findViewById(R.id.top_btn_undo).performClick();
        assertEquals(600, photo().getWidth());
        assertEquals(0, panel.getHistoryManager().getIndex());
    }

    private void saveAs() {
        save("保存", null);
    }

    /** Taps the save button with the storage permission granted and confirms the name dialog, with a name if given. */
    private void save(String button, String name) {
        // Granting the permission up front makes the save button go straight to the name dialog
        // instead of requesting the permission.
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(button);
        if (name != null) {
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_rename)).setText(name);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // idle() runs every queued main-thread task without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saving asks for storage first; the name dialog offers a name, an empty one saves nothing, a given one is the file. */
    @Test
    public void savingAsksForStorageThenWritesTheNamedPhoto() throws Exception {
        open();
        tap("保存");
        // Without the permission, the first tap only requests it, with request code 1028.
        assertEquals(1028, shadowOf(editor).getLastRequestedPermission().requestCode);
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The system's answer is simulated by calling the callback directly with the same request
        // code.
        editor.onRequestPermissionsResult(1028, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        android.app.Dialog named = ShadowDialog.getLatestDialog();
        EditText name = (EditText) named.findViewById(R.id.edit_rename);
        assertFalse(name.getText().toString().isEmpty());
        // A name of only whitespace is handled like an empty one: the same dialog stays up and
        // nothing is saved.
        name.setText(" ");
        named.findViewById(R.id.btn_pos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(named, ShadowDialog.getLatestDialog());
        assertFalse(panel.getHistoryManager().isSavedState());

        save("保存", "mine");
        waitFor(() -> panel.getHistoryManager().isSavedState());
        // The given name is saved under the save root with a .jpg extension added.
        File saved = new File(StorageDirs.getSaveRoot() + "mine.jpg");
        assertEquals(Uri.fromFile(saved), panel.getHistoryManager().getPendingUri());
        Bitmap written = android.graphics.BitmapFactory.decodeFile(saved.getPath());
        assertEquals(600, written.getWidth());
        // JPEG is lossy, so colours are checked against margins (above 240, below 16) rather than
        // for equality.
        assertTrue(Color.red(written.getPixel(150, 200)) > 240 && Color.blue(written.getPixel(150, 200)) < 16);
        assertTrue(Color.blue(written.getPixel(450, 200)) > 240 && Color.red(written.getPixel(450, 200)) < 16);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已保存至"));
    }

    /** A camera photo opens with the camera labels, counts as saved, and is saved as a copy of its file. */
    @Test
    public void aCameraPhotoOpensWithTheCameraLabelsAndSavesAsACopy() throws Exception {
        open(new Intent().putExtra("pwcamera", true));
        ArrayList<View> retake = new ArrayList<>();
        editor.getWindow().getDecorView().findViewsWithText(retake, editor.getString(R.string.snap_no_space), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, retake.size());
        // A camera photo starts in the saved state even though the user has not saved it.
        assertTrue(panel.getHistoryManager().isSavedState());

        save(editor.getString(R.string.camera_next), "camera");
        waitFor(() -> panel.getHistoryManager().getPendingUri() != null);
        File saved = new File(StorageDirs.getSaveRoot() + "camera.jpg");
        // Byte-for-byte equality shows the file was copied, not re-encoded as JPEG.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(saved.toPath()));
    }

    /** Opens the editor with pending material data for a filter; saving offers it, and taking it opens the effect menu. */
    private EffectMenuView openEffectMenu(String category, int filterId) throws Exception {
        // filePath names the material category, mode the filter id, and sourceUri marks the data
        // as material.
        open(new Intent().putExtra("filePath", category).putExtra("mode", filterId).putExtra("sourceUri", "material"));
        saveAs();
        // The prompt is taken to be the first fragment; if another fragment were added before it,
        // this cast would fail.
        DialogFragment prompt = (DialogFragment) editor.getFragmentManager().getFragments().get(0);
        prompt.getDialog().findViewById(R.id.btn_participate).performClick();
        waitFor(() -> panel.isEffectRunning());
        return panel.getSubPanel();
    }

    private static boolean isGrey(int color) {
        // Equal red, green and blue channels; alpha is not compared.
        return Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color);
    }

    /** Material data in the intent is offered at saving; taking it opens the effect menu on its filter; Back cancels it. */
    @Test
    public void aPendingMaterialIsOfferedAtSavingAndOpensTheEffectMenu() throws Exception {
        // Filter 5 of the classic category, whose preview turns the red half grey.
        EffectMenuView menu = openEffectMenu("effect_classic", 5);
        assertEquals("黑白", panel.getTitle().toString());
        // The preview is rendered in the background, so the test waits until the red half reads
        // grey.
        waitFor(() -> isGrey(menu.getPreviewView().getBitmap().getPixel(150, 200)));
        // An open effect counts as an unsaved change.
        assertFalse(panel.getHistoryManager().isSavedState());

        editor.onBackPressed();
        assertFalse(panel.isEffectRunning());
        assertFalse(editor.isFinishing());
        // the first step comes back from its stored JPEG
        int kept = photo().getPixel(150, 200);
        // Green staying below 16 shows the pixel is still red, not the grey preview, so cancelling
        // kept the first step.
        assertTrue(Color.red(kept) > 240 && Color.green(kept) < 16);
    }

    /** The strength bar fades the preview from the photo (0) to the filter (100); compare shows the photo while held; OK applies it. */
    @Test
    public void theStrengthBarAndCompareShowTheFilterAndOkAppliesIt() throws Exception {
        EffectMenuView menu = openEffectMenu("effect_classic", 5);
        View preview = menu.getPreviewView().getImageView();
        TwoWaysRangeSeekBar bar = menu.alphaSeekBar.getSeekBar();
        // A bar taller than 100 px keeps the drags below far from the middle they start at.
        assertTrue(bar.getHeight() > 100);
        waitFor(() -> isGrey(menu.getPreviewView().getBitmap().getPixel(150, 200)));
        // Two drags start from the middle of the bar: the first ends at the bottom (y = height),
        // the second at the top (y = 0). The bar's value follows y.
        for (int end : new int[] {bar.getHeight(), 0}) {
            float x = bar.getWidth() / 2f;
            bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
            bar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, end, 0));
            bar.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, end, 0));
            // The top end gives preview alpha 1 (filter fully shown) and the bottom end gives 0
            // (photo alone).
            assertEquals(end == 0 ? 1f : 0f, preview.getAlpha(), 0.01f);
        }

        View compare = menu.findViewById(R.id.effect_compare);
        // Dispatched to the view itself, so (1,1) is in the compare view's own coordinates.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, preview.getVisibility());
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.VISIBLE, preview.getVisibility());

        tap("确定");
        assertFalse(panel.isEffectRunning());
        // Applying with OK adds step 1 after the loaded photo.
        assertEquals(1, panel.getHistoryManager().getIndex());
        assertTrue(isGrey(photo().getPixel(150, 200)));
    }

    /**
     * The effect button opens the first category on the original; quick taps on two filters apply
     * each; each category lists its filters and shows the original, which OK (touched at its centre)
     * leaves unchanged.
     */
    @Test
    public void eachCategoryListsItsFiltersAndOriginalKeepsThePhoto() throws Exception {
        open();
        // The touch goes through the window, matching a real finger, rather than performClick.
        touch(editor.findViewById(R.id.effect_button_layout));
        waitFor(() -> panel.isEffectRunning());
        EffectMenuView menu = panel.getSubPanel();
        BottomSelectorView categories = (BottomSelectorView) menu.findViewById(R.id.effect_menu);
        // Index 1 is null because category 1 is never opened; the loop below visits categories 2
        // and 3 only.
        List<List<String>> lists = Arrays.asList(Arrays.asList("粉嫩", "淡雅", "复古", "美肤"), null,
                Arrays.asList("晨光", "都市", "斑斓", "光阴"), Arrays.asList("穿越", "单色紫", "HDR"));
        // The title shows the original until a filter is picked, so both the list and the title
        // have to be ready.
        waitFor(() -> lists.get(0).equals(names(menu)) && "原图".equals(panel.getTitle().toString()));
        // Gallery children 1 and 2 are the second and third filters of the first list, and each
        // touch applies its filter at once.
        touch(menu.getGallery().getChildAt(1));
        assertEquals("淡雅", panel.getTitle().toString());
        touch(menu.getGallery().getChildAt(2));
        assertEquals("复古", panel.getTitle().toString());
        for (int i : new int[] {2, 3}) {
            // Switching category reloads the list and sets the title back to the original.
            touch(categories.getChildAt(i));
            waitFor(() -> lists.get(i).equals(names(menu)) && "原图".equals(panel.getTitle().toString()));
        }
        ArrayList<View> ok = new ArrayList<>();
        editor.getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        touch(ok.get(0));
        assertFalse(panel.isEffectRunning());
        assertEquals(1, panel.getHistoryManager().getIndex());
        // Exact equality with Color.RED holds because the decoded PNG is exact and the original
        // leaves pixels as they are.
        assertEquals(Color.RED, photo().getPixel(150, 200));
    }

    private static List<String> names(EffectMenuView menu) {
        // Names are read in adapter order, counting every item the adapter has.
        FilterAdapter adapter = (FilterAdapter) menu.getGallery().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getFilterAt(i).productName);
        }
        return names;
    }

    /** A custom filter folder on storage is listed and applies its steps (saturation -100, then multiply by grey); one without a config is removed. */
    @Test
    public void aCustomFilterFolderIsListedAndAppliesItsSteps() throws Exception {
        // The root path is used as a prefix, so the folder names are appended to it directly.
        String root = MaterialRepository.getImageRoot(MaterialType.EFFECT_CLASSIC, true);
        File folder = new File(root + "77");
        File broken = new File(root + "78");
        assertTrue((folder.isDirectory() || folder.mkdirs()) && (broken.isDirectory() || broken.mkdirs()));
        Bitmap grey = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Mid grey, 0x80 = 128 in each channel.
        grey.eraseColor(0xFF808080);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "grey.png"))) {
            grey.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileWriter config = new FileWriter(new File(folder, "config"))) {
            config.write("{\"name\":{\"en\":\"Mine\"},\"step\":[{\"operation\":4,\"params\":[\"-100\"]},"
                    + "{\"operation\":2,\"params\":[\"grey.png\",\"1\",\"2\",\"255\"]}]}");
        }

        EffectMenuView menu = openEffectMenu("effect_classic", 77);
        assertEquals("Mine", names(menu).get(0));
        // The folder without a config has been deleted by the time the list is built.
        assertFalse(broken.exists());
        // Desaturation alone would leave 76, which fails the under-50 check, so the wait ends only
        // once both steps have run.
        waitFor(() -> Color.red(menu.getPreviewView().getBitmap().getPixel(150, 200)) < 50);
        tap("确定");
        // red: grey 76 (0.299 x 255), multiplied by 128/255
        int pixel = photo().getPixel(150, 200);
        assertTrue(isGrey(pixel));
        // A tolerance of one allows for rounding of 76 × 128 / 255 ≈ 38.2.
        assertEquals(38, Color.red(pixel), 1);
    }

    /** Giving up the unsaved edits when Back asks closes the editor. */
    @Test
    public void givingUpTheEditsClosesTheEditor() throws Exception {
        open();
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment ask = (DialogFragment) editor.getFragmentManager().findFragmentByTag("");
        // This button of the question dialog confirms that the edits are given up.
        ask.getDialog().findViewById(R.id.custom_dialog_enter_text_view).performClick();
        assertTrue(editor.isFinishing());
        assertFalse(panel.getHistoryManager().canRedo());
    }

    /** Back asks before dropping an unsaved photo; once saved, back returns the saved file. */
    @Test
    public void backAsksUntilSavedThenReturnsTheSavedFile() throws Exception {
        open();
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The first Back only asks the question; the editor stays open.
        assertFalse(editor.isFinishing());
        assertNotNull(editor.getFragmentManager().findFragmentByTag(""));

        saveAs();
        waitFor(() -> panel.getHistoryManager().isSavedState());
        // The pending URI is a file URI, so its path is the saved file on disk.
        File saved = new File(panel.getHistoryManager().getPendingUri().getPath());
        assertTrue(saved.length() > 0);

        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Once saved, Back finishes with RESULT_OK and the saved file's URI as the result data.
        assertEquals(Uri.fromFile(saved), shadowOf(editor).getResultIntent().getData());
    }

    /** Filters loaded in the background reach the list on the UI thread, so the list changes only with its notice. */
    @Test
    public void loadedFiltersReachTheListOnTheUiThread() throws Exception {
        open();
        // A fresh adapter for the scene category starts loading its filters in the background.
        FilterAdapter adapter = new FilterAdapter(editor, MaterialType.EFFECT_SCENE, panel.getEditSession());
        // The items present right after construction are the header items that exist before
        // loading ends.
        int header = adapter.getCount();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits until the AsyncTask pool is idle without idling the main looper, so results it
        // posts back stay queued.
        for (int i = 0; i < 250 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++)
            Thread.sleep(20);
        // The count is unchanged although the loading work has finished, because the list is
        // changed only on the main thread.
        assertEquals(header, adapter.getCount());
        // waitFor idles the looper, which delivers the loaded items; the scene category adds four.
        waitFor(() -> adapter.getCount() == header + 4);
    }

    /** A step saved again while its save runs brings back the newer picture, after waiting for that save. */
    @Test
    public void aStepSavedAgainWhileSavingBringsBackTheNewerPicture() throws Exception {
        open();
        Bitmap green = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        Bitmap yellow = green.copy(Bitmap.Config.ARGB_8888, true);
        yellow.eraseColor(Color.YELLOW);
        BitmapSaver step = panel.getHistoryManager().getCurrent();
        step.save(green);
        // A second save is started while the first may still be running.
        step.save(yellow);
        step.applyOrWait();
        // Yellow is full red and full green, so both channels above 240 means the newer picture
        // came back, not the green one.
        waitFor(() -> Color.red(photo().getPixel(150, 200)) > 240 && Color.green(photo().getPixel(150, 200)) > 240);

        // A separate cache on the same edit session, with a null second argument.
        BitmapFileCache snapshot = new BitmapFileCache(panel.getEditSession(), null);
        snapshot.saveAsync(yellow);
        snapshot.saveAsync(green);
        snapshot.refresh();
        // The exact green result shows the later saveAsync wins over the earlier one.
        waitFor(() -> photo().getPixel(150, 200) == Color.GREEN);
    }
}
