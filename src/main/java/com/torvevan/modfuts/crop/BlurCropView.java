/*
 * Inflates a blur toolbar that holds a degree seek bar and a bottom selector, and registers itself
 * as the selector's click listener. A selected index is turned into a BlurType and passed to the
 * listener set through setOnBlurTypeChangeListener. The seek bar and compare button are exposed
 * for callers to wire up.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.torvevan.modfuts.R;

public class BlurCropView extends BaseDegreeLayout implements
        BottomSelectorView.OnItemClickListener {

    private BottomSelectorView selectorView;

    public static enum BlurType {
        ByCircle,
        ByLine
    }
    
    private DegreeBarLayout blurSeekBar;
    private OnBlurTypeChangeListener blurTypeListener;

    public BlurCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View layout = LayoutInflater.from(context).inflate(R.layout.blur_bar_layout, this);
        blurSeekBar = (DegreeBarLayout) layout.findViewById(R.id.seekbar_1);
        selectorView = (BottomSelectorView) layout.findViewById(R.id.blurbars_select_selects);
        selectorView.setOnItemClickListener(this);
    }

    public void onReset() {
        
    }

    /**
     * Always accepts the selection after reporting its blur type.
     */
    @Override
    public boolean canSelectItem(int eventItemIndex) {
        setType(eventItemIndex);
        return true;
    }
    
    public DegreeBarLayout getBlurSeekBar() {
        return blurSeekBar;
    }

    /**
     * Looked up on each call; it returns null if the inflated layout lacks that id.
     */
    public View getCompareView() {
        return findViewById(R.id.compare_button);
    }
    
    public static interface OnBlurTypeChangeListener{
        public void onBlurTypeChanged(BlurType blurType);
    }

    public void setOnBlurTypeChangeListener(OnBlurTypeChangeListener blurTypeListener) {
        this.blurTypeListener = blurTypeListener;
    }
    
    /**
     * Index 0 means ByCircle, and every other index, negative ones included, means ByLine; nothing
     * happens when no listener is set.
     */
    public void setType(int index) {
        if(index == 0) {
            if(blurTypeListener != null) {
                blurTypeListener.onBlurTypeChanged(BlurType.ByCircle);
            }
        } else {
            if(blurTypeListener != null) {
                blurTypeListener.onBlurTypeChanged(BlurType.ByLine);
            }
        }
    }
}
