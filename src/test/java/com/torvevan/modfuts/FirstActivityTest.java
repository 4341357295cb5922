package com.torvevan.modfuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.torvevan.modfuts.crop.EditorPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {
    private FirstActivity editor;
    private EditorPanel panel;

    /** Opens the editor on a 600x400 JPEG and waits until the loaded photo is the first step. */
    private void open() throws Exception {
        open(new Intent());
    }

    private void open(Intent intent) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        editor = Robolectric.buildActivity(FirstActivity.class, intent.setData(Uri.fromFile(photo))).setup().get();
        Field field = FirstActivity.class.getDeclaredField("panel");
        field.setAccessible(true);
        panel = (EditorPanel) field.get(editor);
        waitFor(() -> panel.getHistoryManager().getIndex() == 0);
    }

    /** Runs posted work until the condition holds; loading and saving run on other threads. */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private void tap(String text) {
        ArrayList<View> views = new ArrayList<>();
        editor.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private Bitmap photo() {
        return panel.getEditSession().getCropView().getBitmap2();
    }

    @Test
    public void openingAPhotoShowsItAsTheFirstStep() throws Exception {
        open();
        assertEquals(600, photo().getWidth());
        assertEquals(400, photo().getHeight());
        assertFalse(editor.findViewById(R.id.top_btn_undo).isEnabled());
    }

    /** A rotation applied with OK is a new step; undo brings the stored first step back. */
    @Test
    public void anAppliedEffectIsAStepThatUndoTakesBack() throws Exception {
        open();
        editor.findViewById(R.id.edit_button_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        panel.getActionGallery().performItemClick(panel.getActionGallery().getChildAt(1), 1, 1);
        tap("左转");
        tap("确定");
        assertEquals(400, photo().getWidth());
        assertTrue(editor.findViewById(R.id.top_btn_undo).isEnabled());
        waitFor(() -> panel.getHistoryManager().getCurrent().getSavedUri() != null);

        editor.findViewById(R.id.top_btn_undo).performClick();
        assertEquals(600, photo().getWidth());
        assertEquals(0, panel.getHistoryManager().getIndex());
    }

    private void saveAs() {
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap("保存");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Material data in the intent is offered at saving; taking it opens the effect menu, which Back cancels. */
    @Test
    public void aPendingMaterialIsOfferedAtSavingAndOpensTheEffectMenu() throws Exception {
        open(new Intent().putExtra("filePath", "effect_classic").putExtra("mode", 5).putExtra("sourceUri", "material"));
        saveAs();
        DialogFragment prompt = (DialogFragment) editor.getFragmentManager().getFragments().get(0);
        prompt.getDialog().findViewById(R.id.btn_participate).performClick();
        waitFor(() -> panel.isEffectRunning());
        assertNotNull(panel.getSubPanel());
        assertEquals("黑白", panel.getTitle().toString());
        assertFalse(panel.getHistoryManager().isSavedState());

        editor.onBackPressed();
        assertFalse(panel.isEffectRunning());
        assertFalse(editor.isFinishing());
    }

    /** Back asks before dropping an unsaved photo; once saved, back returns the saved file. */
    @Test
    public void backAsksUntilSavedThenReturnsTheSavedFile() throws Exception {
        open();
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());
        assertNotNull(editor.getFragmentManager().findFragmentByTag(""));

        saveAs();
        waitFor(() -> panel.getHistoryManager().isSavedState());
        File saved = new File(panel.getHistoryManager().getPendingUri().getPath());
        assertTrue(saved.length() > 0);

        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(Uri.fromFile(saved), shadowOf(editor).getResultIntent().getData());
    }
}
