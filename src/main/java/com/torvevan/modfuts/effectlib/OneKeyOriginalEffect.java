/*
 * Acts as the "no filter" choice: applyEffect leaves the bitmap untouched and reports success.
 * perform clears and hides the sub panel's preview, so only the unaltered ground image shows, then
 * runs the base perform.
 */
package com.torvevan.modfuts.effectlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.torvevan.modfuts.crop.EditorPanel;

public class OneKeyOriginalEffect extends OneKeyEffect {
    
    public OneKeyOriginalEffect(EditorPanel editor) {
        super(editor);
    }

    @Override
    protected boolean applyEffect(Context ctx, Bitmap bitmap) {
        return true;
    }
    
    @Override
    public boolean isImageFilter() {
    	return true;
    }

    @Override
    public void perform() {
        getGroundImage().resetImageView();
        getGroundImage().setTranslateEnabled(false);
        getGroundImage().setScaleEnabled(false);

        // Clearing the bitmap as well as hiding the view drops any preview left by a previous
        // filter.
        getLayoutController().getSubPanel().getPreviewView().getImageView().setImageBitmap(null);
        getLayoutController().getSubPanel().getPreviewView().getImageView().setVisibility(View.GONE);

        super.perform();
    }
}
