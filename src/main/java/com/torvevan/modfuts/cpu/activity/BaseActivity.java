/*
 * Removes the title bar, inflates the subclass layout and only then calls setupViews, so
 * subclasses can find their views there. back(View) finishes the activity when used as a layout
 * click handler.
 */
package com.torvevan.modfuts.cpu.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

public abstract class BaseActivity extends FragmentActivity {
	protected abstract void setupViews();

	protected abstract int getLayoutResId();

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayoutResId());
		
		setupViews();
		
	}
	

	public void back(View view) {
		finish();
	}

	
}
