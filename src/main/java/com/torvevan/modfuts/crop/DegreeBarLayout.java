/*
 * A view built from R.layout.degree_layout that holds a label, plus and minus image buttons, and
 * one of two seek bars. The constructor inflates the layout and then reads XML attributes that
 * choose the label, the button images, the button visibility and whether the small bar is used.
 * setType swaps bars at runtime, and both paths keep the inherited seekBar field pointed at the
 * visible bar.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvevan.modfuts.R;

public class DegreeBarLayout extends BaseDegreeLayout {
    private Context context;
    public TextView degreeLabel;
    public ImageView minusButton;
    public ImageView plusButton;
    private boolean smallMode;

    public DegreeBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // initViews must run before readAttributes, because that method sets label text and button
        // images and may repoint seekBar, all of which need the inflated views.
        initViews(context);
        readAttributes(context, attrs);
    }

    private void hideButtons() {
        this.plusButton.setVisibility(GONE);
        this.minusButton.setVisibility(GONE);
    }

    private void initViews(Context context) {
        // Inflated with this as the root, so the children attach here and the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.degree_layout, this);
        this.plusButton = (ImageView) findViewById(R.id.plus_button);
        this.minusButton = (ImageView) findViewById(R.id.minus_button);
        this.degreeLabel = (TextView) findViewById(R.id.degree_label);
        this.seekBar = (TwoWaysRangeSeekBar) findViewById(R.id.degree_bar);
        this.seekBar.invalidate();
        // The normal bar is shown by default; readAttributes may swap it for the small one.
        this.seekBar.setVisibility(VISIBLE);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Attribute indices used below: 0 plus icon, 1 minus icon, 2 small mode, 3 label text, 4
        // hide both buttons.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DegreeBar);
        setLabel(ta.getString(3));
        this.smallMode = ta.getBoolean(2, false);
        if (this.smallMode) {
            this.seekBar.setVisibility(GONE);
            // seekBar is repointed so callers always work with whichever bar is visible.
            this.seekBar = (TwoWaysRangeSeekBar) findViewById(R.id.degree_bar_small);
            this.seekBar.setVisibility(VISIBLE);
        }
        int plusImage = ta.getResourceId(0, 0);
        // 0 is the default for an absent attribute, so a missing icon hides that button here.
        if (plusImage > 0) {
            this.plusButton.setImageResource(plusImage);
        } else {
            this.plusButton.setVisibility(GONE);
        }
        int minusImage = ta.getResourceId(1, 0);
        if (minusImage > 0) {
            this.minusButton.setImageResource(minusImage);
        } else {
            this.minusButton.setVisibility(GONE);
        }
        // Runs last, so attribute 4 alone settles the final visibility of both buttons.
        if (ta.getBoolean(4, false)) {
            hideButtons();
        } else {
            showButtons();
        }
        // Returns the TypedArray for reuse, so it must not be read after this.
        ta.recycle();
    }

    private void showButtons() {
        this.plusButton.setVisibility(VISIBLE);
        this.minusButton.setVisibility(VISIBLE);
    }

    public void setLabel(int id) {
        // A zero or negative id hides the label; a positive id is used as a string resource.
        if (id > 0) {
            this.degreeLabel.setVisibility(VISIBLE);
            this.degreeLabel.setText(id);
            return;
        }
        this.degreeLabel.setVisibility(GONE);
    }

    public void setLabel(String text) {
        // Null, empty or whitespace-only text such as "  " hides the label.
        if (text == null || text.trim().length() == 0) {
            this.degreeLabel.setVisibility(GONE);
            return;
        }
        this.degreeLabel.setVisibility(VISIBLE);
        this.degreeLabel.setText(text);
    }

    public void setType(boolean smallMode) {
        // A call with the current mode does nothing, so repeated calls do not re-find or redraw a
        // bar.
        if (smallMode != this.smallMode) {
            this.smallMode = smallMode;
            if (this.smallMode) {
                this.seekBar.setVisibility(GONE);
                this.seekBar = (TwoWaysRangeSeekBar) findViewById(R.id.degree_bar_small);
                this.seekBar.invalidate();
                this.seekBar.setVisibility(VISIBLE);
                return;
            }
            this.seekBar.setVisibility(GONE);
            this.seekBar = (TwoWaysRangeSeekBar) findViewById(R.id.degree_bar);
            this.seekBar.invalidate();
            this.seekBar.setVisibility(VISIBLE);
        }
    }
}
