package com.torvevan.modfuts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (not one of the tests): does what Android does with the app and no more. It launches
 * MySplashActivity, runs the main looper, and starts each screen that a screen starts in turn; for
 * each screen, and any dialog showing on it, it prints the name and writes a PNG under target/start/.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class StartApp {
    private final File dir = new File("target/start");
    private int shot;

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(MySplashActivity.class, intent).setup();
        while (true) {
            Activity activity = screen.get();
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(activity).peekNextStartedActivity() == null) {
                // nothing started yet: let time pass on this screen (timeouts, delayed posts)
                shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            }
            View decor = activity.getWindow().getDecorView();
            save(activity.getClass().getSimpleName(), decor, View.MeasureSpec.EXACTLY);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                save(activity.getClass().getSimpleName() + " dialog", dialog.getWindow().getDecorView(), View.MeasureSpec.AT_MOST);
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                if (next != null) {
                    System.out.println("-> leaves the app: " + next);
                }
                return;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen.pause();
            ActivityController<? extends Activity> started = Robolectric.buildActivity(type, next).setup();
            screen.stop();
            if (activity.isFinishing()) {
                screen.destroy();
            }
            screen = started;
        }
    }

    /** Lays the view out at the screen's size (or within it) and writes it as the next PNG. */
    private void save(String name, View view, int mode) throws Exception {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getResources().getDisplayMetrics().heightPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, mode), View.MeasureSpec.makeMeasureSpec(height, mode));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name.replace(' ', '-')));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + " -> " + file);
    }
}
