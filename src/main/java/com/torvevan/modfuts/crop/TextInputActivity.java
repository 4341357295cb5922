/*
 * Shows a screen for editing one text string. The starting text arrives in the text_bubble_pre_str
 * extra, and the cursor is placed after it. OK returns the edited text under the same key with
 * RESULT_OK, and cancel returns RESULT_CANCELED. Lifting a finger on the outer layout finishes the
 * screen with no result set. Touches on the inner input layout are not consumed, so they reach the
 * views beneath them.
 */
package com.torvevan.modfuts.crop;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.dialog.ClickGuard;

public class TextInputActivity extends BaseWonderActivity implements
		View.OnClickListener, View.OnTouchListener {
	/**
	 * The key under which callers ask for the clear button; its value is read in onCreate.
	 */
	public static String EXTRA_SHOW_CLEAR_BUTTON = "show_clear_button";
	private String preText;
	private EditText editText;
	private Button cancelButton;
	private Button okButton;
	private ImageView clearButton;
	private boolean showClearButton = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_ok: {

			Intent intent = new Intent();
			// The result uses the same key as the input extra, so a caller can read it back the
			// same way it sent it.
			intent.putExtra("text_bubble_pre_str", editText.getText()
					.toString());
			setResult(RESULT_OK, intent);
			finish();

			break;
		}

		case R.id.clear_text_btn:
			// Clearing leaves the screen open; only OK or cancel return a result.
			editText.setText("");
			break;

		case R.id.content_cancel:

			setResult(RESULT_CANCELED);
			finish();

			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_input_activity);
		preText = getIntent().getStringExtra("text_bubble_pre_str");
		this.showClearButton = getIntent().getBooleanExtra(
				EXTRA_SHOW_CLEAR_BUTTON, false);
		editText = (EditText) findViewById(R.id.content);

		cancelButton = (Button) findViewById(R.id.content_cancel);
		okButton = (Button) findViewById(R.id.content_ok);
		clearButton = (ImageView) findViewById(R.id.clear_text_btn);

		if (preText != null) {
			editText.setText(preText);

		}

		{
			// Moves the cursor to the end of any starting text; an empty field puts it at 0.
			CharSequence text = editText.getText();
			if (text instanceof Editable) {
				Editable spanText = (Editable) text;
				Selection.setSelection(spanText, text.length());
			}
		}

		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		findViewById(R.id.text_main_layout).setOnTouchListener(
				this);
		findViewById(R.id.text_input_layout).setOnTouchListener(
				this);
		clearButton.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called only for its effect on ClickGuard; the return value is ignored.
		ClickGuard.isRapidTap();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches are consumed by default, so only the input layout passes them on.
		boolean ret = true;
		switch (v.getId()) {
		case R.id.text_main_layout:
			// Only the finger lifting counts, and a rapid tap is ignored; finishing here sets no
			// result, so the caller gets the default RESULT_CANCELED.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				 if (!ClickGuard.isRapidTap())
				finish();
			}

			break;
		case R.id.text_input_layout:
			ret = false;

			break;
		}

		return ret;

	}
}
