/*
 * A single tab label for the tab bar: centered 14sp text whose color comes from a state list, so
 * it follows the view's selected state.
 */
package com.torvevan.modfuts.cpu.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.torvevan.modfuts.R;

public class TabItemView extends TextView {
	
	public TabItemView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setTextColor(getResources().getColorStateList(R.color.text_tab));
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		setGravity(Gravity.CENTER);
	}

}
