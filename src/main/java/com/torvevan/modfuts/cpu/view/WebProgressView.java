/*
 * Draws a flat progress strip in place of the stock ProgressBar drawing. The strip is shown only
 * while progress is below 100, and it fills at least a tenth of the width.
 */
package com.torvevan.modfuts.cpu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.torvevan.modfuts.R;

public class WebProgressView extends ProgressBar {
	private Paint paint;
	/**
	 * Starts at 10 so a strip shows before the first update arrives.
	 */
	private int progress = 10;

	public WebProgressView(Context context) {
		this(context, null);
	}

	public WebProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.textBlue));
	}

	public WebProgressView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}
	
	@Override
	public synchronized void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}


	@Override
	protected void onDraw(Canvas canvas) {
		// At 100 or more nothing is drawn. The superclass drawing is never called, so the strip is
		// the only output. With a width of 1000, progress 5 is raised to 10 and fills 100 px, and
		// progress 50 fills 500 px.
		if (progress < 100) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			int progressWidth = Math.max(progress, 10) * width / 100;
			canvas.drawRect(0, 0, progressWidth, height, paint);
		}
	}

	public void setTintColor(int color) {
		paint.setColor(color);
	}
	

}
