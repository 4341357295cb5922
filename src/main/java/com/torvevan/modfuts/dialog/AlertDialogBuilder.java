/*
 * Builds and shows a custom Android dialog from the view_alertdialog layout. create() inflates the
 * view, hides the title, message, buttons, divider and input, sizes the panel and wires the
 * privacy and user-clause links to open their activities. The setters record flags and fill
 * widgets that create() assigned, so create() must be called before any of them. show() then runs
 * updateButtons() to turn those flags into visibility and button backgrounds before displaying.
 * Each button's wrapped listener runs the caller's listener first and then dismisses the dialog.
 */
package com.torvevan.modfuts.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvevan.modfuts.PrivacyActivity;
import com.torvevan.modfuts.R;
import com.torvevan.modfuts.UserClauseActivity;

/*
 *  自定义对话框
 */
public class AlertDialogBuilder {

	private Context context;
	
	private Dialog dialog;
	private LinearLayout bgLayout;
	private TextView titleText;
	private TextView msgText;
	private Button negButton;
	private Button posButton;
	private ImageView lineImage;
	
	/**
	 * Default display, read only in create() to size the panel to a share of the screen width.
	 */
	private Display display;
	//标题与内容判断
	private boolean hasTitle = false;
	/**
	 * Set by setTitle/setMessage and read by updateButtons(), so they only take effect at show().
	 */
	private boolean hasMsg = false;
	//动作按钮判断
	private boolean hasPosButton = false;
	/**
	 * These two flags choose the button layout in updateButtons(): single, paired left/right, or a
	 * default OK.
	 */
	private boolean hasNegButton = false;
	//字体颜色判断
	boolean blueButtons = false;
	
	ScrollView scrollView;
	TextView privacyText;
	TextView userClauseText;
	//输入框
	public EditText renameInput;
	/**
	 * Applied to renameInput in create() and again in updateButtons(), so setInput() called after
	 * create() still decides visibility at show().
	 */
	boolean showInput = false;
	
	public AlertDialogBuilder(Context context) {
		this.context = context;
		WindowManager windowManager =(WindowManager) context.getSystemService(context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}


	private void updateButtons() {
		// With neither title nor message set, a default "提示" title is shown so the dialog is never
		// blank.
		if (!hasTitle && !hasMsg) {
			titleText.setText("提示");
			titleText.setVisibility(View.VISIBLE);
		}

		if (hasTitle) {
			titleText.setVisibility(View.VISIBLE);
		}

		if (hasMsg) {
			msgText.setVisibility(View.VISIBLE);
		}

		// With no button set, a lone positive "确定" button is shown whose only action is to dismiss
		// the dialog.
		if (!hasPosButton && !hasNegButton) {
			posButton.setText("确定");
			posButton.setVisibility(View.VISIBLE);
			posButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
			posButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		// Both buttons use the left/right backgrounds and the divider image between them becomes
		// visible.
		if (hasPosButton && hasNegButton) {
			posButton.setVisibility(View.VISIBLE);
			posButton.setBackgroundResource(R.drawable.alertdialog_right_selector);
			negButton.setVisibility(View.VISIBLE);
			negButton.setBackgroundResource(R.drawable.alertdialog_left_selector);
			lineImage.setVisibility(View.VISIBLE);
		}

		if (hasPosButton && !hasNegButton) {
			posButton.setVisibility(View.VISIBLE);
			posButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}

		if (!hasPosButton && hasNegButton) {
			negButton.setVisibility(View.VISIBLE);
			negButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}
		
		// Runs after the layout cases above, so it overrides the positive button's background
		// chosen there.
		if(blueButtons) {
			//修改按钮样式
			posButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
			posButton.setTypeface(Typeface.DEFAULT);
			negButton.setTypeface(Typeface.DEFAULT);
			posButton.setTextSize(16);
			negButton.setTextSize(16);
		}
		
		
		if (!showInput) {
			renameInput.setVisibility(View.GONE);
		}else {
			renameInput.setVisibility(View.VISIBLE);
		}
		
	}

	
	/* 创建对话框 */

	public AlertDialogBuilder create() {
		// The layout is inflated with no parent; the dialog becomes its parent in setContentView.
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);


		bgLayout = view.findViewById(R.id.lLayout_bg);
		titleText = view.findViewById(R.id.txt_title);
		titleText.setVisibility(View.GONE);
		msgText = view.findViewById(R.id.txt_msg);
		msgText.setVisibility(View.GONE);
		negButton = view.findViewById(R.id.btn_neg);
		negButton.setVisibility(View.GONE);
		posButton = view.findViewById(R.id.btn_pos);
		posButton.setVisibility(View.GONE);
		lineImage = view.findViewById(R.id.img_line);
		lineImage.setVisibility(View.GONE);
		scrollView = view.findViewById(R.id.id_scrollView);
		renameInput=view.findViewById(R.id.edit_rename);
		// Hides the input unless setInput() already asked for it; updateButtons() applies the
		// final state later.
		if (!showInput) {
			renameInput.setVisibility(View.GONE);
		}

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);


		// The panel is 85% of the display width, e.g. a 1080 px display gives (int)(1080 * 0.85) =
		// 918 px; the height wraps its content.
		bgLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), LayoutParams.WRAP_CONTENT));
		
		privacyText = view.findViewById(R.id.txt_privacy);
		privacyText.setLinksClickable(true);
		privacyText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// RapidClickDetector drops a second tap within its window, so a quick double tap
				// opens the activity only once.
				if (!RapidClickDetector.isDoubleClick()) {
					Intent intent = new Intent(context, PrivacyActivity.class);
					context.startActivity(intent);
				}
			}
		});
		userClauseText = view.findViewById(R.id.txt_user);
		userClauseText.setLinksClickable(true);
		userClauseText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!RapidClickDetector.isDoubleClick()) {
					Intent intent = new Intent(context, UserClauseActivity.class);
					context.startActivity(intent);
				}
			}
		});
		
		return this;
	}

	
	/* 设置标题 */

	public AlertDialogBuilder setTitle(String title) {
		hasTitle = true;
		// An empty title shows the placeholder "标题" instead; any other value is used as given.
		if ("".equals(title)) {
			titleText.setText("标题");
		} else {
			titleText.setText(title);
		}
		return this;
	}
	
	
	/* 设置内容 */

	public AlertDialogBuilder setMessage(String msg) {
		hasMsg = true;
		if ("".equals(msg)) {
			msgText.setText("内容");
		} else {
			msgText.setText(msg);
		}
		return this;
	}
	
	
	/* 设置正按钮按钮 */
	public AlertDialogBuilder setPositiveButton(String text, final OnClickListener listener) {
		hasPosButton = true;
		if ("".equals(text)) {
			posButton.setText("确定");
		} else {
			posButton.setText(text);
		}
		posButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller's listener runs before the dismiss, so it can still read state such
				// as getInputText().
				listener.onClick(v);
				dialog.dismiss();
			}
		});

		return this;
	}

	
	/* 设置隐私政策 */
	public AlertDialogBuilder setPrivacyVisible(boolean visible) {
		// Only hides the two links; passing true leaves them as the layout defines them.
		if(!visible)
		{
			privacyText.setVisibility(View.GONE);
			userClauseText.setVisibility(View.GONE);
		}
		return this;
	}


	/* 设置输入框 */
	public AlertDialogBuilder setInput(boolean visible ,String input) {
		this.showInput=visible;
		renameInput.setText(input);
		// Forces plain single-line-class text input on the rename field.
		renameInput.setInputType(InputType.TYPE_CLASS_TEXT);
		return this;
	}
	
	
	/* 设置按钮颜色 */
	public AlertDialogBuilder setBlueButtons() {
		// Copies the scroll view's current params, then overrides width to MATCH_PARENT and height
		// to WRAP_CONTENT.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scrollView.getLayoutParams());  
		params.width = LayoutParams.MATCH_PARENT; 
		params.height = LayoutParams.WRAP_CONTENT; 
		scrollView.setLayoutParams(params); 
		posButton.setTextColor(Color.parseColor("#6495ED"));
		blueButtons = true;
		return this;
	}
	
	
	/* 设置负按钮 */

	public AlertDialogBuilder setNegativeButton(String text, final OnClickListener listener) {
		hasNegButton = true;
		if ("".equals(text)) {
			negButton.setText("取消");
		} else {
			negButton.setText(text);
		}
		negButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}


	/* 设置返回键是否关闭对话框 */
	public AlertDialogBuilder setCancelable(boolean cancel) {
		// Goes straight to the Dialog, so it needs create() to have run first.
		dialog.setCancelable(cancel);
		return this;
	}


	/* 获取输入框信息 */
	public String getInputText() {
		// Leading and trailing whitespace is trimmed from the returned text.
		return renameInput.getText().toString().trim();
	}


	/* 显示弹出对话框 */

	public void show() {
		// Must run before dialog.show() so the flags set by the setters decide what is visible.
		updateButtons();
		dialog.show();
	}
}
