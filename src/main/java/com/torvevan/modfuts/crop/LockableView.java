/*
 * Builds a RelativeLayout holding a full-size icon ImageView with a lock indicator pinned to its
 * bottom-right corner. The indicator's visibility follows a locked flag that is first read from
 * XML attributes and later changed through setLocked. Callers fill the icon through getIconImage.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvevan.modfuts.R;

public class LockableView extends RelativeLayout {
	private ImageView iconImage;
	private ImageView lockIndicator;
	private boolean locked;

	public LockableView(Context context) {
		super(context);
        initViews(context, null);
	}
	
	public LockableView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initViews(context, attrs);
	}
	
	public LockableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initViews(context, attrs);
	}
	
	/**
	 * Every constructor ends here, so both child views exist before any setter can run; the icon
	 * is added first, so the indicator is drawn above it.
	 */
	private void initViews(Context context, AttributeSet attrs) {
	    iconImage = new ImageView(context);
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    this.addView(iconImage, lp);

	    lockIndicator = new ImageView(context);
	    lockIndicator.setImageResource(R.drawable.lock_indicator);
	    lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	    this.addView(lockIndicator, lp);

	    TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LockableView, 0, 0);

		try {
			// Index 0 is the first entry of the LockableView styleable array; a missing attribute
			// or null attrs yields false, leaving the indicator hidden.
			locked = a.getBoolean(0, false);
		} finally {
			// Recycling in finally returns the TypedArray even if reading the value throws.
			a.recycle();
		}
	    
	    lockIndicator.setVisibility(locked ? VISIBLE : GONE);
	}

	public void reset() {
	}

	public void showIcon() {
		iconImage.setVisibility(VISIBLE);
	}

	public ImageView getIconImage() {
		return iconImage;
	}

	/**
	 * Acts only on a real change; GONE removes the indicator from layout, so both a redraw and a
	 * new layout pass are requested.
	 */
	public void setLocked(boolean locked) {
		if(locked != this.locked) {
			this.locked = locked;
		    lockIndicator.setVisibility(locked ? VISIBLE : GONE);
		    invalidate();
		    requestLayout();
		}
	}

}
