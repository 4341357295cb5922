/*
 * Base class for editing effects that run inside an EditorPanel. A subclass reaches the activity,
 * the crop editor and its zoomable image through the panel. It can place a menu view in the
 * panel's action layout, and that view is then registered as the panel's overlay view. Subclasses
 * must implement perform, onOk and onCancel. The two-argument perform and updateView are empty
 * hooks for effects that take a named method and an integer value. A menu view added with
 * addMenuLayout is taken out with removeMenuLayout, which also clears the overlay.
 */
package com.torvevan.modfuts.effectlib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.crop.CropEditor;
import com.torvevan.modfuts.crop.EditorPanel;
import com.torvevan.modfuts.crop.ImageZoomController;

public abstract class BaseEffect {
    /**
     * Defaults to false for subclasses to set; nothing in this class reads it.
     */
    protected boolean mShouldDetectFace = false;

    private EditorPanel mLayoutController;

    public BaseEffect(final EditorPanel controller) {
        this.mLayoutController = controller;
    }

    /**
     * Returns false only when there is no panel, which lets the caller skip overlay registration.
     * With null params it builds wrap-content params pinned to the bottom centre and placed above
     * the topMenu_gc view.
     */
    private boolean addViewToBarLayout(final View view,
            RelativeLayout.LayoutParams layoutParams) {
        boolean result = false;

        if (this.mLayoutController != null) {
            if (null == layoutParams) {
                layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.topMenu_gc);
            }

            this.mLayoutController.getActionLayout().addView(view,
                    layoutParams);
            result = true;
        }

        return result;
    }

    protected void addMenuLayout(final View view) {
        this.addMenuLayout(view, null);
    }

    protected void addMenuLayout(final View view,
            final RelativeLayout.LayoutParams layoutParams) {
        if (this.addViewToBarLayout(view, layoutParams)) {
            // Runs only after the view was actually added, so the overlay always names a view that
            // sits in the action layout.
            mLayoutController.setOverlayView(view);
        }
    }

    /**
     * The default lets the back key act; a subclass returns true to block it.
     */
    public boolean disableBackKey() {
        return false;
    }

    /**
     * Unlike the add and remove helpers, these accessors dereference the panel without a null
     * check, so they need a non-null panel.
     */
    protected Activity getActivity() {
        return this.mLayoutController.getActivity();
    }

    protected ImageZoomController getGroundImage() {
        return getScreenControl().getCropView();
    }

    protected EditorPanel getLayoutController() {
        return this.mLayoutController;
    }

    protected CropEditor getScreenControl() {
        return this.mLayoutController.getEditSession();
    }

    public boolean isImageFilter() {
        return false;
    }

    public abstract boolean onCancel();

    public abstract boolean onOk();

    /**
     * Perform effect independently
     */
    public abstract void perform();

    /**
     * Virtual function, invoke this method if it is necessary
     * 
     * @param method
     * @param result
     */
    public void perform(final String method, final int result) {
    }

    /**
     * A null view is ignored and a missing panel does nothing. Otherwise the overlay is cleared
     * whatever view it held, not only this one.
     */
    protected void removeMenuLayout(final View view) {
        if (null == view) {
            return;
        }

        if (this.mLayoutController != null) {
            this.mLayoutController.getActionLayout().removeView(view);

            this.mLayoutController.clearOverlayView();
        }
    }

    protected void setNewStateBack() {
    }

    /**
     * Invoke updateView after the method perform during preview-mode
     * 
     * @param method
     * @param value
     */
    public void updateView(final String method, final int value) {
    }
}
