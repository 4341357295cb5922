/*
 * Tests the opacity bar linked to a colour picker: setting opacity, dragging, clamping and saving
 * and restoring state. place builds an activity holding the picker and a bar whose track is
 * exactly 255 px long, so a touch's x minus the halo is the alpha. Listeners record every value
 * the picker and the bar report. setUp sets the bar to opaque blue before each test, so every
 * expected colour is blue with some alpha.
 */
package com.torvevan.modfuts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpacityBarTest {
    private static final int BLUE = 0xff0000ff;
    /**
     * Every opacity the bar's listener reported, in order; tests read the last one.
     */
    private final List<Integer> heard = new ArrayList<>();
    /**
     * Every colour the linked picker's listener received, in order.
     */
    private final List<Integer> pickerGot = new ArrayList<>();
    private OpacityBar bar;
    /**
     * The pointer halo radius in px; the track starts this far in from the bar's left edge.
     */
    private int halo;

    /** How a screen places the control: a ColorPicker with an OpacityBar linked to it. */
    private OpacityBar place() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final ColorPicker picker = new ColorPicker(activity);
        final OpacityBar opacityBar = new OpacityBar(activity);
        opacityBar.setColorPicker(picker);
        layout.addView(picker);
        // bar 255 px long between the halo insets, so one pixel is one step of alpha
        this.halo = activity.getResources().getDimensionPixelSize(R.dimen.bar_pointer_halo_radius);
        // -2 is LayoutParams.WRAP_CONTENT for the height; the width adds a halo at each end around
        // the 255 px track.
        layout.addView(opacityBar, new LinearLayout.LayoutParams(255 + 2 * this.halo, -2));
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        // Listeners are registered after layout and idle, so only changes made by the tests are
        // recorded.
        picker.setOnColorChangedListener(this.pickerGot::add);
        opacityBar.setOnOpacityChangedListener(this.heard::add);
        return opacityBar;
    }

    @Before
    public void setUp() {
        this.bar = this.place();
        this.bar.setColor(BLUE);
    }

    private void touch(final int action, final float x) {
        this.bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, this.halo, 0));
    }

    @Test
    public void opacityGivesTheHueWithThatAlphaAndReachesThePicker() {
        this.bar.setOpacity(128);
        assertEquals(Color.argb(128, 0, 0, 255), this.bar.getColor());
        assertEquals(128, this.bar.getOpacity());
        // Setting opacity on the bar also passes the new colour on to the linked picker.
        assertEquals(Color.argb(128, 0, 0, 255), (int) this.pickerGot.get(this.pickerGot.size() - 1));
    }

    @Test
    public void dragToTheMiddleGivesHalfOpacityAndTellsTheListener() {
        this.touch(MotionEvent.ACTION_DOWN, this.halo + 10);
        // Halfway along the 255 px track is 127.5, which is expected to come out as opacity 128.
        this.touch(MotionEvent.ACTION_MOVE, this.halo + 127.5f);
        this.touch(MotionEvent.ACTION_UP, this.halo + 127.5f);
        assertEquals(128, this.bar.getOpacity());
        assertEquals(Color.argb(128, 0, 0, 255), this.bar.getColor());
        assertEquals(128, (int) this.heard.get(this.heard.size() - 1));
    }

    @Test
    public void dragPastEitherEndClamps() {
        this.touch(MotionEvent.ACTION_DOWN, this.halo + 100);
        // An x of -50 lies left of the track and clamps to 0.
        this.touch(MotionEvent.ACTION_MOVE, -50);
        assertEquals(0, this.bar.getOpacity());
        // At alpha 0 the colour is expected to be 0 (Color.TRANSPARENT), not blue with zero alpha
        // (0x000000FF).
        assertEquals(Color.TRANSPARENT, this.bar.getColor());
        // Fifty px beyond the right end clamps to 255, which gives back the opaque blue.
        this.touch(MotionEvent.ACTION_MOVE, 255 + 2 * this.halo + 50);
        assertEquals(255, this.bar.getOpacity());
        assertEquals(BLUE, this.bar.getColor());
        assertEquals(255, (int) this.heard.get(this.heard.size() - 1));
    }

    @Test
    public void colourAndOpacitySurviveSaveAndRestore() {
        this.bar.setOpacity(128);
        // saveHierarchyState stores state only for views that have an id.
        this.bar.setId(1);
        final SparseArray<Parcelable> state = new SparseArray<>();
        this.bar.saveHierarchyState(state);
        // A new bar in a new activity, given the same id so it picks up the saved entry.
        final OpacityBar restored = this.place();
        restored.setId(1);
        restored.restoreHierarchyState(state);
        assertEquals(128, restored.getOpacity());
        assertEquals(Color.argb(128, 0, 0, 255), restored.getColor());
    }
}
