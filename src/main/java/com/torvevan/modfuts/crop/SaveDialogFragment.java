/*
 * Confirmation dialog that sets its description and button texts after the base class builds the
 * view, and on confirm runs the stored ActionListener before the base confirm handling.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvevan.modfuts.R;

public class SaveDialogFragment extends CommonDialogFragment {

    /**
     * Static, so the listener from the latest newInstance call serves every instance; a null
     * listener throws on confirm.
     */
    private static CommonDialogFragment.ActionListener listener;

    public static SaveDialogFragment newInstance(CommonDialogFragment.ActionListener actionListener) {
        listener = actionListener;
        return new SaveDialogFragment();
    }

    @Override
    protected void onConfirmClicked() {
        listener.onAction();
        super.onConfirmClicked();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setDescription(R.string.save_dialog_title, Typeface.BOLD);
        setCancelText(R.string.cancel);
        setEnterText(R.string.save_giveup);
        return view;
    }
}
