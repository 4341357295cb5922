/*
 * Base class for the app's common dialog, built on one shared layout. onCreateView inflates that
 * layout and keeps the inflater, root view and radio group. Subclasses then fill it in with
 * setTitle, setDescription, addButton, setCancelText and setEnterText, so these must be called
 * after onCreateView. Checked radio buttons are reported through onRadioSelected. Normal buttons
 * go to onButtonClicked and dismiss the dialog while dismissOnClick is true. show adds the
 * fragment with a state-loss-tolerant commit.
 */
package com.torvevan.modfuts.crop;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvevan.modfuts.R;

abstract public class CommonDialogFragment extends DialogFragment implements
        DialogInterface.OnCancelListener, View.OnTouchListener {

    public interface ActionListener {
        public void onAction();
    }

    private View rootView;
    private RadioGroup radioGroup;
    private boolean hasTitle;
    /**
     * Subclasses set this to false to keep the dialog open after a normal button click.
     */
    protected boolean dismissOnClick = true;

    private RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            onRadioSelected(checkedId);
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onButtonClicked(v.getId());
            if (dismissOnClick) {
                dismiss();
            }
        }
    };
    private LayoutInflater inflater;

    private void applyDescriptionPadding(TextView descriptionTextView) {
        // Extra padding is added only when there is no title, so setTitle has to be called before
        // setDescription to take effect.
        if (!hasTitle) {
            final int dimen = (int) getResources().getDimension(R.dimen.large_item_spacing);
            descriptionTextView.setPadding(0, dimen, 0, dimen);
        }
    }

    protected void onCancelClicked() {
        dismiss();
    }

    protected void setTitle(int id) {
        TextView tv = (TextView) rootView.findViewById(R.id.common_dialog_tile_text_view);
        if (tv != null) {
            tv.setText(id);
            tv.setVisibility(View.VISIBLE);
            hasTitle = true;
        }
    }

    protected void setDescription(int id, int gravity) {
        TextView tv = (TextView) rootView.findViewById(R.id.common_dialog_description_text_view);
        if (tv != null) {
            tv.setText(id);
            tv.setGravity(gravity);
            applyDescriptionPadding(tv);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Radio buttons report through the group's checked listener; normal buttons get the click
     * listener, so the two kinds reach different hooks.
     */
    protected void addButton(int buttonId, int buttonTextId, boolean radioEnabled) {
        RadioButton rb = null;
        if (radioEnabled) {
            rb = (RadioButton) inflater.inflate(
                    R.layout.common_dialog_radio_button_item, null);
        } else {
            rb = (RadioButton) inflater.inflate(
                    R.layout.common_dialog_normal_button_item, null);
            rb.setOnClickListener(clickListener);

        }
        rb.setId(buttonId);
        rb.setText(buttonTextId);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        radioGroup.addView(rb, -1, -2);
        radioGroup.setVisibility(View.VISIBLE);
    }

    protected void setChecked(int id, boolean checked) {
        RadioButton rb = (RadioButton) radioGroup.findViewById(id);
        // The id must belong to a button added with addButton; otherwise rb is null here.
        rb.setChecked(checked);
    }

    protected void onConfirmClicked() {
        dismiss();
    }

    /**
     * cancel button
     *
     * @param textId text of the cancel button
     */
    protected void setCancelText(int textId) {
        TextView tv = (TextView) rootView.findViewById(R.id.custom_dialog_cancel_text_view);
        if (tv != null) {
            tv.setText(textId);
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The subclass hook runs before the dialog is dismissed.
                    onCancelClicked();
                    dismiss();
                }
            });
        }
    }

    /**
     * enter button
     *
     * @param textId text of the enter button
     */
    protected void setEnterText(int textId) {
        TextView tv = (TextView) rootView.findViewById(R.id.custom_dialog_enter_text_view);
        if (tv != null) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(textId);
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onConfirmClicked();
                    dismiss();
                }
            });
            // The bottom divider is shown only when an enter button is present.
            rootView.findViewById(R.id.custom_dialog_bottom_divider).setVisibility(View.VISIBLE);
        }
    }

    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    protected void onButtonClicked(int buttonId) {
    }

    protected void onRadioSelected(int buttonId) {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the platform title bar; titles go through the layout's own title
        // view instead.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.more_icon_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.common_dialog_fragment_layout, container, false);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.radio_selector_group);
        radioGroup.setOnCheckedChangeListener(radioListener);
        return rootView;
    }

    /**
     * Empty, so nothing is written to the saved state bundle.
     */
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a touch on the dialog's root view dismisses it and consumes the event; touches on
        // any other view pass through.
        if (v == getView()) {
            dismiss();
            return true;
        } else {
            return false;
        }
    }

    public void show(FragmentManager manager, String tag) {
        if (manager != null) {
            FragmentTransaction ft = manager.beginTransaction();
            if (ft != null) {
                ft.add(this, tag);
                // Allowing state loss means showing after the activity has saved its state does
                // not throw; a null manager or transaction is ignored.
                ft.commitAllowingStateLoss();
            }
        }
    }

    public interface SelectionListener {
        void onSelected(int position);
    }
}
