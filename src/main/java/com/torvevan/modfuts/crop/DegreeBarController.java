/*
 * Binds the seek bar of a degree layout to a DegreeBarListener. The three constructors differ only
 * in whether they set the orientation and the max before bind applies the starting progress. The
 * controller registers itself as the bar's listener only after that progress is set, so the
 * starting value never reaches update. From then on the bar's callbacks drive the listener.
 */
package com.torvevan.modfuts.crop;

/**
 * Sets up the seek bar of a degree layout and hands its changes to a listener: each change made by
 * the user goes to update, the value where the drag stops goes to stopUpdate.
 */
public class DegreeBarController implements TwoWaysRangeSeekBar.OnRangeSeekBarChangeListener {
    private final TwoWaysRangeSeekBar seekBar;
    private final DegreeBarListener listener;

    public DegreeBarController(BaseDegreeLayout layout, DegreeBarListener listener, int progress) {
        this.seekBar = layout.getSeekBar();
        this.listener = listener;
        bind(progress);
    }

    public DegreeBarController(BaseDegreeLayout layout, DegreeBarListener listener, int progress, boolean horizontal) {
        this.seekBar = layout.getSeekBar();
        this.listener = listener;
        this.seekBar.setHorizontal(horizontal);
        bind(progress);
    }

    public DegreeBarController(BaseDegreeLayout layout, DegreeBarListener listener, int progress, int max, boolean horizontal) {
        this.seekBar = layout.getSeekBar();
        this.listener = listener;
        this.seekBar.setHorizontal(horizontal);
        // The max is applied before bind sets the starting progress.
        this.seekBar.setMax(max);
        bind(progress);
    }

    private void bind(int progress) {
        this.seekBar.setProgress(progress);
        this.seekBar.setOnRangeSeekBarChangeListener(this);
        this.seekBar.invalidate();
    }

    @Override
    public void onValueChanged(TwoWaysRangeSeekBar rangeSeekBar, int value, boolean isFromUser) {
        // Changes made from code are filtered out, so a programmatic setProgress does not echo
        // back into update.
        if (isFromUser) {
            this.listener.update(value);
        }
    }

    /**
     * The start of a drag needs no action.
     */
    @Override
    public void onStartTracking(TwoWaysRangeSeekBar rangeSeekBar, int value) {
    }

    @Override
    public void onStopTracking(TwoWaysRangeSeekBar rangeSeekBar, int value) {
        // This controller always passes internal as true.
        this.listener.stopUpdate(value, true);
    }

    /**
     * update gets each change made by the user. stopUpdate gets the final value and a flag, which
     * is always true when it comes from this controller.
     */
    public interface DegreeBarListener {
        void update(int progress);

        void stopUpdate(int progress, boolean internal);
    }
}
