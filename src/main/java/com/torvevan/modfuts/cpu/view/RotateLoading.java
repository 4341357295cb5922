/*
 * The loader shown while a web page loads: once start() is called it draws an arc in textBlue
 * that turns a step on every frame, until stop() clears it.
 */
package com.torvevan.modfuts.cpu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torvevan.modfuts.R;

public class RotateLoading extends View {
	private Paint paint;
	private RectF arcBounds = new RectF();
	private float angle;
	private boolean started;

	public RotateLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.textBlue));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	public void start() {
		started = true;
		invalidate();
	}

	public void stop() {
		started = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (started) {
			float inset = paint.getStrokeWidth();
			arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
			canvas.drawArc(arcBounds, angle, 270, false, paint);
			angle = (angle + 10) % 360;
			postInvalidateOnAnimation();
		}
	}
}
