/*
 * Shows a title-less prompt with a participate button that runs the listener, if set, and then
 * closes the dialog. The fragment is non-cancelable and onKey consumes back-key events, so neither
 * can close it. showIn calls the empty onShown hook after showing, and dismissPrompt calls
 * onDismissed after closing.
 */
package com.torvevan.modfuts.crop;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvevan.modfuts.R;

public class MaterialPromptDialog extends DialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener {
    private static final String DIALOG_TAG = null;
    private OnParticipateListener listener;

    public interface OnParticipateListener {
        void onParticipate();
    }

    public static MaterialPromptDialog newInstance() {
        return new MaterialPromptDialog();
    }

    private void bindButtons(View view) {
        view.findViewById(R.id.btn_participate).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    listener.onParticipate();
                }
                dismissPrompt();
            }
        });
        // Non-cancelable stops outside taps and back from cancelling the dialog; the key listener
        // also swallows back before other handling.
        setCancelable(false);
        getDialog().setOnKeyListener(this);
    }

    private void dismissPrompt() {
        // Dismissal and the onDismissed hook run only while the fragment is visible, so a tap
        // after closing does nothing.
        if (isVisible()) {
            // dismissAllowingStateLoss avoids an exception when the activity has already saved its
            // state.
            dismissAllowingStateLoss();
            onDismissed();
        }
    }

    private void onShown() {
    }

    public void onDismissed() {
    }

    public void showIn(Activity activity) {
        show(activity.getFragmentManager(), DIALOG_TAG);
        onShown();
    }

    public void setListener(OnParticipateListener listener) {
        this.listener = listener;
    }

    public void onClick(View v) {
        dismissAllowingStateLoss();
        switch (v.getId()) {
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle runs in onCreate so the no-title style and theme apply before the dialog is
        // built.
        setStyle(STYLE_NO_TITLE, R.style.more_icon_dialog);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_material_prompt, container);
        bindButtons(view);
        return view;
    }

    /**
     * Returns true for every back-key event, both down and up, consuming it; all other keys pass
     * through.
     */
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return true;
    }
}
