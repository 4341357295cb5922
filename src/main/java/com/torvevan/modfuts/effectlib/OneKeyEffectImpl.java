/*
 * Runs a one-tap image filter as an effect whose strength is shown by laying a filtered copy over
 * the original. perform copies the ground image into the sub panel's preview view and hands that
 * copy to the base class as workingImage. It also wires the panel's alpha slider so that dragging
 * changes only the preview's opacity. onOk writes the final choice into the ground image: the copy
 * outright at full strength, nothing at zero, or a blend in between; onCancel just hides the
 * preview.
 */
package com.torvevan.modfuts.effectlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.torvevan.modfuts.crop.CropImageBase;
import com.torvevan.modfuts.crop.DegreeBarController;
import com.torvevan.modfuts.crop.EditorPanel;
import com.torvevan.modfuts.crop.EffectMenuView;
import com.torvevan.modfuts.crop.ImageFilters;
import com.torvevan.modfuts.crop.OneKeyFilter;
import com.torvevan.modfuts.crop.VerticalDegreeBarLayout;

public class OneKeyEffectImpl extends OneKeyEffect implements DegreeBarController.DegreeBarListener {
    
	private final int maxProgress = 100;
    private final int minProgress = 0;
	
    private EffectMenuView controlPanel;
    
    private OneKeyFilter filter;

    protected VerticalDegreeBarLayout seekBarLayout;
    
    protected CropImageBase previewHolder;
    
    /**
     * View.setAlpha exists from API level 11 on; older devices fall back to the drawable's 0 to
     * 255 alpha below.
     */
    protected final boolean supportsAlpha = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    public OneKeyEffectImpl(EditorPanel editor) {
        super(editor);
    }
    
    public OneKeyEffectImpl(EditorPanel editor, OneKeyFilter filter) {
        super(editor);
        
        this.filter = filter;
    }
    
    protected void setViewAlpha(ImageView view, float alpha) {
    	if (supportsAlpha) {
    		view.setAlpha(alpha);
    	} else {
    		Drawable drawable = view.getDrawable();
    		// Converts the 0 to 1 fraction to the drawable scale, e.g. 0.4 gives (int) 102.0 =
    		// 102.
    		drawable.setAlpha((int)(255 * alpha));
    		view.setImageDrawable(drawable);
    		view.invalidate();
    	}
    }

    @Override
    protected boolean applyEffect(Context ctx, Bitmap bitmap) {

        if (filter.isCacheable()) {
        	cacheEffectName();
        }
        
        filter.apply(ctx, bitmap);
        return true;
    }

    @Override
    protected String effectName() {
        String name = filter.toString();
        // With Object's default toString format, e.g. "a.b.GlowFilter@1f" with label "2", this
        // yields "GlowFilter2", so the string needs an '@' after its last '.'. The result is also
        // the key for saved slider values.
        return name.substring(name.lastIndexOf('.') + 1, name.lastIndexOf('@')) + filter.getLabel();
    }
    
    public OneKeyFilter getFilter() {
        return filter;
    }
    
    @Override
    public boolean isImageFilter() {
        return true;
    }

    @Override
	public boolean onCancel() {
		if (previewHolder != null && previewHolder.getImageView() != null) {
			previewHolder.getImageView().setVisibility(View.GONE);
		}
		return super.onCancel();
	}

    @Override
	public boolean onOk() {
		// No slider means perform never reached the slider set-up, for example after running out
		// of memory while copying, so confirming falls back to the base behaviour.
		if (seekBarLayout == null || seekBarLayout.getSeekBar() == null) {
			return super.onOk();
		}
		
		// At 100 the filtered copy replaces the base bitmap; at 0 neither branch runs and the base
		// stays as it was.
		if (seekBarLayout.getSeekBar().getProgress() == maxProgress)
			getGroundImage().setBitmap(previewHolder.getBitmap());
    	else if (seekBarLayout.getSeekBar().getProgress() != minProgress) {
			// The blend factor falls as strength rises, e.g. progress 40 gives 1 - 0.4 = 0.6.
			float transparency = 1 - seekBarLayout.getSeekBar().getProgress() * 1.0f / maxProgress;
    		Bitmap baseBitmap = getGroundImage().getBitmap();
    		Bitmap effectBitmap = previewHolder.getBitmap();
			getGroundImage().setBitmap(ImageFilters.blend(baseBitmap, effectBitmap, transparency, getScreenControl()));
		}
    	previewHolder.getImageView().setVisibility(View.GONE);
		return super.onOk();
	}

	@Override
    public void perform() {
        getGroundImage().resetImageView();
        getGroundImage().setTranslateEnabled(false);
        getGroundImage().setScaleEnabled(false);

        controlPanel = getLayoutController().getSubPanel();
        previewHolder = controlPanel.getPreviewView();
        // A bitmap left from an earlier run is recycled only when it is not the ground image's own
        // bitmap, which is still in use.
        if (previewHolder.getBitmap() != null && previewHolder.getBitmap() != getGroundImage().getBitmap()) {
            previewHolder.recycleBitmap();
        }

        try {
            // A mutable copy lets the filter write into the preview while the ground bitmap stays
            // untouched; sharing the matrix keeps both views aligned.
            previewHolder.setBitmap(getGroundImage().getBitmap().copy(getGroundImage().getBitmap().getConfig(), true));
            previewHolder.setMatrix(getGroundImage().getMatrix());
            previewHolder.setTranslateEnabled(false);
            previewHolder.setScaleEnabled(false);
        } catch (OutOfMemoryError e) {
            // Returns before seekBarLayout is assigned, which leads onOk into its fallback path.
            e.printStackTrace();
            return;
        }
        previewHolder.getImageView().setVisibility(View.VISIBLE);

        seekBarLayout = controlPanel.alphaSeekBar;

        controlPanel.setAlphaControlsVisible(true);
        
        // Looks up the start value under effectName, the same key stopUpdate stores under, and
        // passes the filter's strength along with it.
        int defaultAlpha = controlPanel.getAlpha(effectName(), filter.getStrength());
        controlPanel.setAlphaText(defaultAlpha);
        
        new DegreeBarController(seekBarLayout, this, defaultAlpha, maxProgress, false);
        
        setViewAlpha(previewHolder.getImageView(), 1.0f * defaultAlpha / maxProgress);

        // Set just before super.perform so that the base class sees the preview copy as the image
        // to work on.
        workingImage = previewHolder;
        super.perform();
    }

    /**
     * Called on slider release: the value is saved under effectName only when internal is true,
     * while opacity and label follow either way.
     */
    @Override
    public void stopUpdate(int progress, boolean internal) {
    	if (internal)
    		controlPanel.putAlpha(effectName(), Integer.valueOf(progress));
    	setViewAlpha(previewHolder.getImageView(), 1.0f * progress / maxProgress);
    	
    	controlPanel.setAlphaText(progress);
    }

    @Override
    public void update(int val) {
    	// Live dragging changes only the preview's opacity and label; nothing is saved until
    	// stopUpdate and the ground image is not touched until onOk.
    	setViewAlpha(previewHolder.getImageView(), 1.0f * val / maxProgress);
    	
    	controlPanel.setAlphaText(val);
    }
    
}
