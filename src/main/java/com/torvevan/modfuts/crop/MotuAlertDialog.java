/*
 * Builds a themed alert dialog whose title, message and three buttons all start hidden. Each
 * fluent setter reveals one part, stores its listener and returns the dialog for chaining. A
 * button tap is filtered by ClickGuard, runs that button's listener if one was set, then dismisses
 * the dialog. String-resource overloads resolve the text through the stored context and delegate
 * to the String versions.
 */
package com.torvevan.modfuts.crop;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.dialog.ClickGuard;

public class MotuAlertDialog extends Dialog implements
		View.OnClickListener {
	/**
	 * One callback type serves all three buttons; which button fired is known only by which field
	 * held the listener.
	 */
	public interface ClickListener {
		void onConfirm();
	}

	protected Context mContext;
	protected Button mBtnCancel;
	protected Button mBtnNeutral;
	protected Button mBtnOk;
	protected ClickListener mCancelClickListener;
	protected TextView mTextDescription;
	protected TextView mTextTitle;
	protected ClickListener mOKClickListener;
	protected ClickListener mNeutralClickListener;

	/**
	 * The layout is inflated and the listeners wired in the constructor, so every setter can be
	 * called before show().
	 */
	public MotuAlertDialog(Context context) {
		super(context, R.style.update_dialog);
		this.mContext = context;
		setContentView(R.layout.alert_dialog);
		mTextDescription = ((TextView) findViewById(R.id.description_tv));
		mBtnOk = ((Button) findViewById(R.id.btn_ok));
		mBtnCancel = ((Button) findViewById(R.id.btn_cancel));
		mBtnNeutral = (Button) findViewById(R.id.btn_neutral);
		mTextTitle = ((TextView) findViewById(R.id.dialog_title));
		mBtnOk.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnNeutral.setOnClickListener(this);
		mBtnOk.setVisibility(View.GONE);
		mBtnCancel.setVisibility(View.GONE);
		mBtnNeutral.setVisibility(View.GONE);
		mTextTitle.setVisibility(View.GONE);
		mTextDescription.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// A tap that ClickGuard reports as too rapid is dropped entirely: no listener runs and the
		// dialog stays open.
		if (ClickGuard.isRapidTap())
			return;
		int id = v.getId();

		// Each branch runs its listener before dismissing, so a listener still sees the dialog as
		// showing.
		if (id == R.id.btn_ok) {
			if (mOKClickListener != null)
				mOKClickListener.onConfirm();
			dismiss();
		} else if (id == R.id.btn_cancel) {
			if (mCancelClickListener != null)
				mCancelClickListener.onConfirm();
			// dismiss, not cancel, is used here, so the listener from setOnDialogCancelListener
			// does not fire for the cancel button.
			dismiss();
		} else if (id == R.id.btn_neutral) {
			if (mNeutralClickListener != null)
				mNeutralClickListener.onConfirm();
			dismiss();
		}
	}

	public MotuAlertDialog setMessage(int messageId) {
		return setMessage(mContext.getString(messageId));
	}

	public MotuAlertDialog setMessage(String text) {
		mTextDescription.setVisibility(View.VISIBLE);
		mTextDescription.setText(text);
		return this;
	}

	public MotuAlertDialog setMessageGravity(int gravity) {
		mTextDescription.setGravity(gravity);
		return this;
	}

	/**
	 * This resolves to the String overload of setTitle below, which is more specific than the
	 * CharSequence one, so the title view is also made visible.
	 */
	public MotuAlertDialog setMotuTitle(int titleId) {
		return setTitle(mContext.getString(titleId));
	}

	public MotuAlertDialog setNegativeButton(int textId,
			ClickListener listener) {
		return setNegativeButton(mContext.getString(textId), listener);
	}

	public MotuAlertDialog setNegativeButton(String text,
			ClickListener listener) {
		mBtnCancel.setVisibility(View.VISIBLE);
		mBtnCancel.setText(text);
		mCancelClickListener = listener;
		return this;
	}

	public MotuAlertDialog setNeutralButton(int textId,
			ClickListener listener) {
		return setNeutralButton(mContext.getString(textId), listener);
	}

	public MotuAlertDialog setNeutralButton(String text,
			ClickListener listener) {
		mBtnNeutral.setVisibility(View.VISIBLE);
		mBtnNeutral.setText(text);
		mNeutralClickListener = listener;
		return this;
	}

	/**
	 * This listener covers cancellation by back key or outside touch, which bypasses onClick and
	 * its button listeners.
	 */
	public MotuAlertDialog setOnDialogCancelListener(
			DialogInterface.OnCancelListener listener) {
		setOnCancelListener(listener);
		return this;
	}

	public MotuAlertDialog setPositiveButton(int textId,
			ClickListener listener) {
		return setPositiveButton(mContext.getString(textId), listener);
	}

	public MotuAlertDialog setPositiveButton(String text,
			ClickListener listener) {
		mBtnOk.setVisibility(View.VISIBLE);
		mBtnOk.setText(text);
		mOKClickListener = listener;
		return this;
	}

	public MotuAlertDialog setTitle(String text) {
		mTextTitle.setVisibility(View.VISIBLE);
		mTextTitle.setText(text);
		return this;
	}
}
