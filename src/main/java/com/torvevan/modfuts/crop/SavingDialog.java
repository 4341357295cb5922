/*
 * Full-screen translucent progress dialog that shows a spinner while work runs, then a success or
 * error image, and reports the outcome to a SavingDialogListener when dismissed. Callers create it
 * with showProgress and end it with finishOk, finishError or cancel. Each of these sets the state
 * that the dismiss listener reads, so the state must be set before dismiss runs. Views exist only
 * after onCreate, so texts given earlier are stored and applied there.
 */
package com.torvevan.modfuts.crop;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvevan.modfuts.R;

import java.util.Timer;
import java.util.TimerTask;

public class SavingDialog extends Dialog {
    private ImageView imageView;
    private SavingDialogListener listener;
    private TextView textView;
    private TextView titleView;
    private MotuAlertDialog confirmDialog = null;
    private boolean cancelable = false;
    /**
     * 2 means in progress, 0 success, 1 error and 3 cancelled, matching the callbacks chosen on
     * dismiss.
     */
    private int state = 2;
    /**
     * How long an error result stays on screen before the dialog dismisses itself; showProgress
     * sets 2000 ms.
     */
    private int delayMillis = 0;
    private Timer timer = null;
    private ProgressBar progressBar = null;
    /**
     * False until onCreate has found the views, so an earlier updateViews call only leaves the
     * stored values for later.
     */
    private boolean viewsReady = false;
    /**
     * String resource ids; 0 hides the matching view.
     */
    private int title = 0;
    private int text = 0;

    public interface SavingDialogListener {
        void onCanceled();

        void onError();

        void onSuccess();
    }

    protected SavingDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    public static SavingDialog showProgress(Context context, int titleRes, int textRes) {
        SavingDialog dialog = new SavingDialog(context);
        // With cancelable false, touches and the back key never open the cancel confirmation.
        dialog.cancelable = false;
        dialog.setTexts(titleRes, textRes);
        dialog.delayMillis = 2000;
        dialog.show();
        return dialog;
    }

    private void showCancelConfirm() {
        // Only one confirmation is shown at a time; its yes button calls cancel, which acts only
        // while still in progress.
        if (this.confirmDialog == null || !this.confirmDialog.isShowing()) {
            this.confirmDialog = new MotuAlertDialog(getContext()).setMessage(R.string.if_save_net_cancel).setPositiveButton(R.string.setting_image_save_yes, new MotuAlertDialog.ClickListener() {
                @Override
                public void onConfirm() {
                    SavingDialog.this.cancel();
                }
            }).setNegativeButton(R.string.setting_image_save_no, null);
            this.confirmDialog.show();
        }
    }

    private void updateViews() {
        if (this.viewsReady) {
            // Success and error swap the spinner for an image, and in progress shows only the
            // spinner.
            switch (this.state) {
                case 0:
                    this.progressBar.setVisibility(View.GONE);
                    this.imageView.setVisibility(View.VISIBLE);
                    this.imageView.setBackgroundResource(R.drawable.i_motu_progress_dialog_ok);
                    break;
                case 1:
                    this.progressBar.setVisibility(View.GONE);
                    this.imageView.setVisibility(View.VISIBLE);
                    this.imageView.setBackgroundResource(R.drawable.i_motu_progress_dialog_err);
                    break;
                case 2:
                    this.progressBar.setVisibility(View.VISIBLE);
                    this.imageView.setVisibility(View.GONE);
                    break;
            }
            if (this.title == 0) {
                this.titleView.setVisibility(View.GONE);
            } else {
                this.titleView.setVisibility(View.VISIBLE);
                // If the title lookup throws, the title is hidden and the exception goes no
                // further; the text lookup has no such guard.
                try {
                    this.titleView.setText(this.title);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.titleView.setVisibility(View.GONE);
                }
            }
            if (this.text == 0) {
                this.textView.setVisibility(View.GONE);
            } else {
                this.textView.setVisibility(View.VISIBLE);
                this.textView.setText(this.text);
            }
        }
    }

    private void setTexts(int title, int text) {
        this.title = title;
        this.text = text;
    }

    private void setListeners() {
        // System cancel requests go to the overridden cancel, so they obey its in-progress check.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SavingDialog.this.cancel();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stopping the timer keeps a pending error dismissal from firing after the dialog
                // is already gone.
                if (SavingDialog.this.timer != null) {
                    SavingDialog.this.timer.cancel();
                    SavingDialog.this.timer.purge();
                    SavingDialog.this.timer = null;
                }
                if (SavingDialog.this.listener != null) {
                    switch (SavingDialog.this.state) {
                        case 0:
                            SavingDialog.this.listener.onSuccess();
                            return;
                        case 1:
                            SavingDialog.this.listener.onError();
                            return;
                        case 2:
                        default:
                            return;
                        case 3:
                            SavingDialog.this.listener.onCanceled();
                            return;
                    }
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event is consumed, so nothing reaches the dialog's views.
        if (this.cancelable && this.state == 2) {
            showCancelConfirm();
            return true;
        }
        return true;
    }

    /**
     * Shows the error image and texts at once, then dismisses from a Timer thread after
     * delayMillis, which delivers onError.
     */
    public void finishError(int titleRes, int textRes) {
        this.state = 1;
        setTexts(titleRes, textRes);
        updateViews();
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                SavingDialog.this.dismiss();
            }
        }, this.delayMillis);
    }

    /**
     * Dismisses at once with state 0, so the listener gets onSuccess; no success image is shown
     * first.
     */
    public void finishOk() {
        this.state = 0;
        dismiss();
    }

    public void setListener(SavingDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void cancel() {
        // Acts only while in progress, so a cancel after finishOk or finishError is ignored;
        // setting state 3 before dismiss makes the listener get onCanceled.
        if (this.state == 2) {
            this.state = 3;
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.motu_progress_dialog);
        this.titleView = (TextView) findViewById(R.id.title);
        this.textView = (TextView) findViewById(R.id.text);
        this.imageView = (ImageView) findViewById(R.id.image);
        this.progressBar = (ProgressBar) findViewById(R.id.pbar);
        this.viewsReady = true;
        updateViews();
        setCanceledOnTouchOutside(false);
        setListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The method returns false in every case.
        if (this.cancelable && this.state == 2 && keyCode == KeyEvent.KEYCODE_BACK) {
            showCancelConfirm();
            return false;
        }
        return false;
    }
}
