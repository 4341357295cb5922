/*
 * Tests three crop views without the editor: a pen-width bar's drag reaching its listener, a
 * sticker's hit test after a matrix move and a two-finger gesture, and what a range seek bar
 * paints. Nothing attaches these views to a real window, so each one is measured and laid out by
 * hand before it gets touches or is drawn. drawn() renders a view into a bitmap so its pixels can
 * be checked.
 */
package com.torvevan.modfuts.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.torvevan.modfuts.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /** The mosaic pen-width bar hands a drag to the effect: update while moving, stopUpdate at the end. */
    @Test
    public void penWidthBarReportsADragToItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MosaicBarLayout menu = new MosaicBarLayout(activity, null);
        activity.setContentView(menu);
        final List<String> calls = new ArrayList<>();
        // The controller wires the menu's bar to this listener, starting at 50. The list keeps the
        // calls in order, so the assertion checks their sequence as well as their values.
        new DegreeBarController(menu.getDegreeBarLayout(), new DegreeBarController.DegreeBarListener() {
            public void update(int progress) {
                calls.add("update " + progress);
            }

            public void stopUpdate(int progress, boolean internal) {
                calls.add("stop " + progress + " " + internal);
            }
        }, 50);
        // Without this measure and layout the bar's width and height read 0, and every touch
        // position below would be 0 too.
        menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        menu.layout(0, 0, 480, menu.getMeasuredHeight());

        TwoWaysRangeSeekBar bar = menu.getDegreeBarLayout().getSeekBar();
        float y = bar.getHeight() / 2f;
        // The finger goes down at the middle, then moves and lifts at the right end, which stands
        // for 100. The test expects no call for the down, update 100 for the move and stop 100
        // true for the up.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));

        assertEquals(Arrays.asList("update 100", "stop 100 true"), calls);
    }

    /** A sticker is hit where its moved, doubled and quarter-turned bitmap shows on screen. */
    @Test
    public void stickerHitTestFollowsItsMatrix() {
        StickerLayer item = new StickerLayer(new ImageView(RuntimeEnvironment.getApplication()),
                Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), null);
        // The translation puts the bitmap at x 100..200 and y 100..150. The gesture then doubles
        // it to 200x100 and turns it a quarter, so it stands 100 wide and 200 tall.
        Matrix moved = new Matrix();
        moved.setTranslate(100, 100);
        item.setMatrix(moved);
        // About the centre (150, 125): x2, and (160, 125) -> (150, 135) is a quarter turn.
        item.applyGesture(0, 0, 2, true, new CropPoint(160, 125), new CropPoint(150, 135));

        // The bitmap now covers x 100..200, y 25..225.
        assertTrue(item.isPointInside(new CropPoint(150, 30), 0));
        assertFalse(item.isPointInside(new CropPoint(240, 125), 0));
        // (205, 125) is 5 px right of the edge at x 200. It is outside with no slack, but inside
        // once the second argument allows 10 px; (240, 125) is 40 px out.
        assertFalse(item.isPointInside(new CropPoint(205, 125), 0));
        assertTrue(item.isPointInside(new CropPoint(205, 125), 10));
    }

    /** A -50..50 bar draws its given colours, its five step marks from end to end, and its picture track within its own length. */
    @Test
    public void rangeBarDrawsItsColoursStepsAndPictureTrackWithinItself() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TwoWaysRangeSeekBar coloured = new TwoWaysRangeSeekBar(-50, 50, activity, Color.RED, Color.GREEN, Color.WHITE,
                R.drawable.icon_seekbar_thumb_normal, R.drawable.icon_seekbar_thumb_normal);
        // At the maximum value, the second colour is expected at a quarter of the width (x 100)
        // and the first colour at three quarters (x 300).
        coloured.setSelectedValue(50);
        Bitmap shown = drawn(coloured, 400, 40);
        assertEquals(Color.GREEN, shown.getPixel(100, 20));
        assertEquals(Color.RED, shown.getPixel(300, 20));

        // Five steps and no colours are given. The white marks at x 16, 108 and 384 are 92 px
        // apart, which gives marks at 16, 108, 200, 292 and 384.
        shown = drawn(new TwoWaysRangeSeekBar(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.rangeMin, "-50")
                .addAttribute(R.attr.rangeMax, "50").addAttribute(R.attr.rangeStepCount, "5").build()), 400, 40);
        assertEquals(Color.WHITE, shown.getPixel(16, 20));
        assertEquals(Color.WHITE, shown.getPixel(108, 20));
        assertEquals(Color.WHITE, shown.getPixel(384, 20));

        // Orientation 0 is drawn 400x40 and orientation 1 is drawn 40x400. In each, the pixel 10
        // px along the track must have alpha above 0.
        for (String vertical : new String[]{"0", "1"}) {
            TwoWaysRangeSeekBar picture = new TwoWaysRangeSeekBar(activity, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.rangeMin, "-50").addAttribute(R.attr.rangeMax, "50").addAttribute(R.attr.rangeOrientation, vertical)
                    .addAttribute(R.attr.rangeTrackShape, "1").addAttribute(R.attr.rangeTrackBitmap, "@drawable/mosaic_texture").build());
            shown = vertical.equals("0") ? drawn(picture, 400, 40) : drawn(picture, 40, 400);
            assertTrue(Color.alpha(vertical.equals("0") ? shown.getPixel(10, 20) : shown.getPixel(20, 10)) > 0);
        }
    }

    /**
     * A new ARGB bitmap starts fully transparent, so any alpha above 0 in it was painted by the
     * view.
     */
    private static Bitmap drawn(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown;
    }
}
