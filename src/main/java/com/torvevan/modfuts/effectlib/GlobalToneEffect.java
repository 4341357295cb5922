/*
 * Tone editor that rebuilds the shown image from the untouched screenBitmapCopy each time a
 * contrast, brightness or saturation slider is released. perform sets all three levels to 50,
 * attaches the tone menu, and wires a hold-to-compare view and three bar listeners. Each listener
 * stores one level through applyToneAdjustment, which reapplies all three levels in a fixed order
 * into the ground image bitmap. onOk and onCancel detach the menu before passing control to the
 * base effect.
 */
package com.torvevan.modfuts.effectlib;

import android.view.MotionEvent;
import android.view.View;

import cn.garrilix.lib.filters.CMTProcessor;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.crop.EditorPanel;
import com.torvevan.modfuts.crop.ImageFilters;
import com.torvevan.modfuts.crop.ToneLayout;
import com.torvevan.modfuts.crop.TwoWaysRangeSeekBar;

/**
 * Tone editor with three sliders; each adjustment re-renders from screenBitmapCopy, so the current
 * brightness, contrast and saturation are all reapplied together rather than stacking on the last
 * result.
 */
public class GlobalToneEffect extends GlobalEffect {

	/**
	 * The levels persist between slider releases, so moving one bar keeps the other two at their
	 * last values.
	 */
	private int saturation;
	private int contrast;
	private int brightness;
	private View toneMenu = null;

	public GlobalToneEffect(EditorPanel screenControl) {
		super(screenControl);
	}

	/**
	 * Clearing the field after removal makes a repeated call, such as onOk after onCancel, do
	 * nothing.
	 */
	private void removeToneMenu() {
		if (toneMenu != null) {
			removeMenuLayout(toneMenu);
			toneMenu = null;
		}
	}

	@Override
	public boolean onCancel() {
		removeToneMenu();
		return super.onCancel();
	}

	@Override
	public boolean onOk() {
		removeToneMenu();
		return super.onOk();
	}

	@Override
	public void perform() {
		super.perform();

		// Resetting here starts every level at 50 each time the editor opens, which is what a bar
		// at 0 yields once the +50 offset below is added.
		saturation = 50;
		contrast = 50;
		brightness = 50;

		toneMenu = new ToneLayout(getLayoutController().getActivity(), null);
		addMenuLayout(toneMenu);

		((ToneLayout) toneMenu).getCompareView().setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// 手指按下去后
							getLayoutController().setTitleFromRes(R.string.yuan_tu);
							// While the compare view is held, the untouched original is shown;
							// releasing it restores screenBitmap.
							getGroundImage().setBitmap(screenBitmapCopy);
							break;
						case MotionEvent.ACTION_UP:
							// 手指抬起来后
							getLayoutController().setTitle(
									getActivity()
											.getString(R.string.tone));
							getGroundImage().setBitmap(screenBitmap);
							break;
						}

						// Returning true consumes ACTION_DOWN, which Android needs before it
						// delivers the matching ACTION_UP that restores screenBitmap.
						return true;
					}
				});

		toneMenu.setVisibility(View.VISIBLE);

		TwoWaysRangeSeekBar contrastBar = (TwoWaysRangeSeekBar) toneMenu
				.findViewById(R.id.contrast_degree_layout);
		TwoWaysRangeSeekBar brightnessBar = (TwoWaysRangeSeekBar) toneMenu
				.findViewById(R.id.brightness_degree_layout);
		TwoWaysRangeSeekBar saturationBar = (TwoWaysRangeSeekBar) toneMenu
				.findViewById(R.id.saturation_degree_layout);

		contrastBar
				.setOnRangeSeekBarChangeListener(new TwoWaysRangeSeekBar.OnRangeSeekBarChangeListener() {

					@Override
					public void onValueChanged(TwoWaysRangeSeekBar bar,
							int minValue, boolean isFromUser) {

					}

					@Override
					public void onStartTracking(TwoWaysRangeSeekBar bar,
							int currentValue) {

					}

					@Override
					public void onStopTracking(TwoWaysRangeSeekBar bar,
							int currentValue) {
						// The bar value is shifted by 50, so a bar at 10 yields 60; type 1 routes
						// it to contrast.
						applyToneAdjustment(currentValue + 50, 1);

					}
				});

		brightnessBar
				.setOnRangeSeekBarChangeListener(new TwoWaysRangeSeekBar.OnRangeSeekBarChangeListener() {

					@Override
					public void onValueChanged(TwoWaysRangeSeekBar bar,
							int minValue, boolean isFromUser) {

					}

					@Override
					public void onStartTracking(TwoWaysRangeSeekBar bar,
							int currentValue) {

					}

					@Override
					public void onStopTracking(TwoWaysRangeSeekBar bar,
							int currentValue) {
						// Type 0 routes this bar to brightness.
						applyToneAdjustment(currentValue + 50, 0);

					}
				});

		saturationBar
				.setOnRangeSeekBarChangeListener(new TwoWaysRangeSeekBar.OnRangeSeekBarChangeListener() {

					@Override
					public void onValueChanged(TwoWaysRangeSeekBar bar,
							int minValue, boolean isFromUser) {

					}

					@Override
					public void onStartTracking(TwoWaysRangeSeekBar bar,
							int currentValue) {

					}

					@Override
					public void onStopTracking(TwoWaysRangeSeekBar bar,
							int currentValue) {
						// Type 2 falls into the default branch and so sets saturation.
						applyToneAdjustment(currentValue + 50, 2);

					}
				});

	}

	/**
	 * n replaces the level that type picks (0 brightness, 1 contrast, anything else saturation),
	 * and the other two keep their stored values. Each call starts again from screenBitmapCopy, so
	 * effects never compound: releasing contrast at 60 twice gives the same image both times. If
	 * the pixel array cannot be allocated, the catch leaves every level and the display unchanged.
	 */
	private void applyToneAdjustment(int n, int type) {
		try {
			int width = screenBitmapCopy.getWidth();
			int height = screenBitmapCopy.getHeight();
			int[] pixels = new int[width * height];
			screenBitmapCopy.getPixels(pixels, 0, width, 0, 0, width, height);

			switch (type) {

			case 0:
				brightness = n;
				break;
			case 1:
				contrast = n;
				break;
			default:
				saturation = n;
				break;
			}

			// Brightness runs first on the shared array, so contrast acts on pixels that are
			// already brightened.
			CMTProcessor.brightEffect(pixels, width, height, brightness);

			CMTProcessor.contrastEffect(pixels, width, height, contrast);

			// Saturation works on the bitmap rather than the pixel array, so the pixels must be
			// written into getBitmap first.
			getGroundImage().getBitmap().setPixels(pixels, 0, width, 0, 0,
					width, height);

			ImageFilters.adjustBrightness(getGroundImage().getBitmap(),
					saturation);

			// The pixels were written into the existing bitmap in place, so the view must be
			// refreshed explicitly to show them.
			getGroundImage().refreshView();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update(int newValue) {
		
	}

	@Override
	public void stopUpdate(int newValue, boolean isFromUser) {

	}
}
