/*
 * Crop toolbar that inflates its layout, wires the preview, aspect-scale and undo buttons, and
 * forwards choices to a CropEditor or a CropScaleListener. Calls must follow an order: construct,
 * then initControls to build the scale-button list, then setCropScaleChangedListener, which
 * indexes that list, and setScreenControl before any preview tap. Preview taps toggle isPreview
 * between enterPreview and exitPreview, and scale taps toggle the options panel. Every handler
 * ignores taps that ClickGuard.isRapidTap flags, while setPreviewMode and setControlState change
 * button states without touching isPreview.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.dialog.ClickGuard;

import java.util.ArrayList;
import java.util.List;

public class CropBarView extends RelativeLayout implements View.OnClickListener {
    private TextView previewButton;
    private TextView scaleButton;
    private TextView undoButton;
    /**
     * Receives the enterPreview and exitPreview calls; it is null until setScreenControl, so a
     * preview tap before then fails.
     */
    private CropEditor screenControl;
    /**
     * Holds the ratio buttons; it starts INVISIBLE, and the click handlers switch it between
     * VISIBLE and GONE.
     */
    private View scaleOptionsPanel;
    /**
     * Filled by initControls in the same order as the ratios array in setCropScaleChangedListener;
     * it is null before initControls runs.
     */
    private List<TextView> scaleButtons;
    /**
     * Read by preview taps to decide between entering and exiting; it changes only on those taps
     * and through setIsPreview.
     */
    private boolean isPreview = false;
    private View rootView;

    public interface CropScaleListener {
        /**
         * ratio is the entry taken from the ratio table, and undo is true only for the undo
         * button, which passes 0.0.
         */
        void applyScale(float ratio, boolean undo);
    }

    public void setCropScaleChangedListener(
            final CropBarView.CropScaleListener listener) {
        // Indexed in parallel with scaleButtons: crop_scale_1_1 maps to 1.0, crop_scale_16_9 to
        // 1.7777778 and crop_scale_x_x to 0.0, so both need nine entries in matching order.
        float[] ratios = new float[]{1.0f, 0.5f, 2.0f, 0.6666667f, 1.5f, 0.75f, 1.3333334f, 1.7777778f, 0.0f};
        this.undoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickGuard.isRapidTap()) {
                    listener.applyScale(0.0f, true);
                }
            }
        });
        for (int i = 0; i < this.scaleButtons.size(); i++) {
            // Copied into a final local so each listener keeps its own index rather than the loop
            // variable.
            final int index = i;
            this.scaleButtons.get(i).setClickable(true);
            this.scaleButtons.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickGuard.isRapidTap()) {
                        // A choice closes the panel and moves the highlight to the tapped button
                        // before the listener is notified.
                        CropBarView.this.scaleOptionsPanel.setVisibility(View.GONE);
                        CropBarView.this.clearScaleHighlights();
                        CropBarView.this.scaleButtons.get(index).setBackgroundColor(CropBarView.this.getResources().getColor(R.color.collage_split_color));
                        listener.applyScale(ratios[index], false);
                    }
                }
            });
        }
    }

    public CropBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the parent attaches the layout's children directly to the bar,
        // which is where the findViewById calls search.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.crop_bar_layout, this);
        this.previewButton = (TextView) this.rootView.findViewById(R.id.cropbar_preview);
        this.scaleButton = (TextView) this.rootView.findViewById(R.id.cropbar_scale);
        this.undoButton = (TextView) this.rootView.findViewById(R.id.cropbar_undo);
        this.scaleOptionsPanel = this.rootView.findViewById(R.id.set_crop_scale);
    }

    public void initControls() {
        this.previewButton.setOnClickListener(this);
        this.scaleButton.setOnClickListener(this);
        // INVISIBLE keeps the panel's layout space, and isScalePanelVisible still reports false
        // for it.
        this.scaleOptionsPanel.setVisibility(View.INVISIBLE);
        this.scaleButtons = new ArrayList<>();
        this.scaleButtons.add((TextView) this.rootView.findViewById(R.id.crop_scale_1_1));
        this.scaleButtons.add((TextView) this.rootView.findViewById(R.id.crop_scale_1_2));
        this.scaleButtons.add((TextView) this.rootView.findViewById(R.id.crop_scale_2_1));
        this.scaleButtons.add((TextView) this.rootView.findViewById(R.id.crop_scale_2_3));
        this.scaleButtons.add((TextView) this.rootView.findViewById(R.id.crop_scale_3_2));
        this.scaleButtons.add((TextView) this.rootView.findViewById(R.id.crop_scale_3_4));
        this.scaleButtons.add((TextView) this.rootView.findViewById(R.id.crop_scale_4_3));
        this.scaleButtons.add((TextView) this.rootView.findViewById(R.id.crop_scale_16_9));
        this.scaleButtons.add((TextView) this.rootView.findViewById(R.id.crop_scale_x_x));
        ((TextView) this.rootView.findViewById(R.id.crop_scale_x_x)).setBackgroundColor(getResources().getColor(R.color.collage_split_color));
        // Initial state: undo disabled, scale enabled, and the preview button showing its preview
        // label.
        setControlState(R.id.cropbar_undo, false);
        setControlState(R.id.cropbar_scale, true);
        setControlState(R.id.cropbar_preview, false);
        setIsPreview(false);
    }

    /**
     * Ids other than the three buttons are ignored. For the preview button, enabled swaps the
     * label and icon instead of calling setEnabled.
     */
    public void setControlState(int buttonId, boolean enabled) {
        if (buttonId == R.id.cropbar_undo) {
            this.undoButton.setEnabled(enabled);
        } else if (buttonId == R.id.cropbar_scale) {
            this.scaleButton.setEnabled(enabled);
        } else if (buttonId == R.id.cropbar_preview) {
            Drawable d;
            if (enabled) {
                this.previewButton.setText(R.string.crop_go_on);
                d = getResources().getDrawable(R.drawable.btn_i_crop_return);
                // setCompoundDrawables uses the drawable's own bounds, so they are set to its
                // intrinsic size first; without them the icon is not drawn.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                this.previewButton.setCompoundDrawables(null, d, null, null);
                return;
            }
            this.previewButton.setText(R.string.crop_preview);
            d = getResources().getDrawable(R.drawable.btn_i_crop_preview);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            this.previewButton.setCompoundDrawables(null, d, null, null);
        }
    }

    /**
     * Entering preview disables undo and scale and gives the preview button its return label, and
     * leaving restores them; isPreview stays unchanged.
     */
    public void setPreviewMode(boolean isPreviewMode) {
        if (isPreviewMode) {
            setControlState(R.id.cropbar_undo, false);
            setControlState(R.id.cropbar_preview, true);
            setControlState(R.id.cropbar_scale, false);
            return;
        }
        setControlState(R.id.cropbar_undo, true);
        setControlState(R.id.cropbar_preview, false);
        setControlState(R.id.cropbar_scale, true);
    }

    /**
     * Removes every highlight; the chosen button gets its highlight back from its own click
     * handler.
     */
    public void clearScaleHighlights() {
        for (int i = 0; i < this.scaleButtons.size(); i++) {
            this.scaleButtons.get(i).setBackgroundDrawable(null);
        }
    }

    public boolean isScalePanelVisible() {
        // Only VISIBLE counts, so the initial INVISIBLE state reports false.
        return this.scaleOptionsPanel.getVisibility() == View.VISIBLE;
    }

    public void hideScalePanel() {
        this.scaleOptionsPanel.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (!ClickGuard.isRapidTap()) {
            switch (view.getId()) {
                case R.id.cropbar_preview:
                    if (this.isPreview) {
                        this.screenControl.exitPreview(this);
                        this.isPreview = false;
                        return;
                    } else if (this.scaleOptionsPanel.getVisibility() != View.GONE) {
                        this.scaleOptionsPanel.setVisibility(View.GONE);
                        this.screenControl.enterPreview(this);
                        this.isPreview = true;
                        return;
                    } else {
                        this.screenControl.enterPreview(this);
                        this.isPreview = true;
                        return;
                    }
                case R.id.cropbar_scale:
                    // From INVISIBLE or GONE the panel opens, and a second tap closes it to GONE.
                    if (this.scaleOptionsPanel.getVisibility() != View.VISIBLE) {
                        this.scaleOptionsPanel.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        this.scaleOptionsPanel.setVisibility(View.GONE);
                        return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * Changes only the flag that preview taps read; no editor call is made.
     */
    public void setIsPreview(boolean isPreview) {
        this.isPreview = isPreview;
    }

    public void setScreenControl(CropEditor screenControl) {
        this.screenControl = screenControl;
    }
}
