/*
 * Rotates or flips the ground image in place from a four-button menu. perform locks pan and zoom,
 * then adds a RotateMenuLayout and a RotateController that reports presses to onChildSelected.
 * onChildSelected turns each index into one orientation change on the ground bitmap. Unlike the
 * filter effects, perform does not call super.perform; onOk and onCancel remove the menu before
 * delegating.
 */
package com.torvevan.modfuts.effectlib;

import android.content.Context;
import android.graphics.Bitmap;

import com.torvevan.modfuts.crop.BitmapFilters;
import com.torvevan.modfuts.crop.CropMode;
import com.torvevan.modfuts.crop.EditorPanel;
import com.torvevan.modfuts.crop.RotateController;
import com.torvevan.modfuts.crop.RotateMenuLayout;

public class OneKeyRotateEffect extends OneKeyEffect implements RotateController.RotateListener {
    private RotateMenuLayout menu = null;

    public OneKeyRotateEffect(EditorPanel editor) {
        super(editor);
        mShouldDetectFace = true;
    }

    /**
     * Clearing menu makes a second call, such as onOk after onCancel, do nothing.
     */
    private void dismissMenu() {
        if (menu != null) {
            removeMenuLayout(menu);
            menu = null;
        }
    }

    @Override
    public void onChildSelected(int index) {
        // Indexes 0 to 3 follow the button bar order; any other index is ignored.
        switch (index) {
            case 0:
                rotateImage(CropMode.ROTATE_270);
                break;
            case 1:
                rotateImage(CropMode.ROTATE_90);
                break;
            case 2:
                rotateImage(CropMode.FLIP_HORIZONTAL);
                break;
            case 3:
                rotateImage(CropMode.FLIP_VERTICAL);
                break;
        }
    }

    public void rotateImage(CropMode dir) {
        try {
            // A null result or an out-of-memory error keeps the current bitmap, and the view is
            // reset in every case.
            Bitmap result = BitmapFilters.applyOrientation(dir, getGroundImage().getBitmap(), true);
            if (result != null) {
                getGroundImage().setBitmap(result);
                getGroundImage().refreshView();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        getGroundImage().resetImageView();
    }

    @Override
    protected boolean applyEffect(Context ctx, Bitmap bitmap) {
        return true;
    }

    @Override
    public boolean onCancel() {
        dismissMenu();
        return super.onCancel();
    }

    @Override
    public boolean onOk() {
        dismissMenu();
        return super.onOk();
    }

    @Override
    public void perform() {
    	getGroundImage().resetImageView();
        getGroundImage().setTranslateEnabled(false);
        getGroundImage().setScaleEnabled(false);

        menu = new RotateMenuLayout(getLayoutController().getActivity(), null);
        addMenuLayout(menu);
        new RotateController(this, menu.getButtonBar());
    }

}
