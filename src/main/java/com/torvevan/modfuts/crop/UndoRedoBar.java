/*
 * Shows undo and redo buttons beside a pen-width seek bar and passes taps to an
 * OnUndoRedoListener. Taps are taken on the enclosing layouts rather than on the image buttons,
 * and rapid repeats are dropped. Callers use updateButtons to show whether undo and redo are
 * possible, by enabling each button and switching its image.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.dialog.ClickGuard;

public class UndoRedoBar extends BaseDegreeLayout implements View.OnClickListener {
    private ImageView redoButton;
    private ImageView undoButton;
    public boolean blocked = false;
    private RelativeLayout redoLayout;
    private RelativeLayout undoLayout;
    private OnUndoRedoListener undoRedoListener;
    private Context context;


    public UndoRedoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View inflate = LayoutInflater.from(context).inflate(R.layout.mosaic_undoredo_layout, this);
        // Assigns the seekBar field inherited from BaseDegreeLayout, using the same view id the
        // mosaic bar uses for its degree bar.
        seekBar = (TwoWaysRangeSeekBar) inflate.findViewById(R.id.seekbar_penwidth);
        redoButton = (ImageView) inflate.findViewById(R.id.btnRedo);
        undoButton = (ImageView) inflate.findViewById(R.id.btnUndo);
        redoLayout = (RelativeLayout) inflate.findViewById(R.id.redo_layout);
        undoLayout = (RelativeLayout) inflate.findViewById(R.id.undo_layout);
        redoLayout.setOnClickListener(this);
        undoLayout.setOnClickListener(this);
    }

    /**
     * Each button is enabled per its flag and given the matching image. For example, isUndo true
     * and isRedo false gives undo_ enabled and redo_cannot disabled. Exceptions, such as from
     * views that were not found, are printed and ignored.
     */
    public void updateButtons(boolean isUndo, boolean isRedo) {
        try {
            this.redoButton.setEnabled(isRedo);
            this.undoButton.setEnabled(isUndo);
            if (isUndo) {
                this.undoButton.setImageResource(R.drawable.undo_);
            } else {
                this.undoButton.setImageResource(R.drawable.undo_cannot);
            }
            if (isRedo) {
                this.redoButton.setImageResource(R.drawable.redo_);
            } else {
                this.redoButton.setImageResource(R.drawable.redo_cannot);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick(View v) {
        // The listener is called without a null check, so it must be set before the first tap.
        if (!ClickGuard.isRapidTap()) {
            switch (v.getId()) {
                case R.id.redo_layout:
                    undoRedoListener.redo();
                    return;
                case R.id.undo_layout:
                    undoRedoListener.undo();
                    return;
                default:
                    return;
            }
        }
    }

    public void setOnUndoRedoListener(OnUndoRedoListener listener) {
        undoRedoListener = listener;
    }

    public interface OnUndoRedoListener {
        void redo();

        void undo();
    }
}
