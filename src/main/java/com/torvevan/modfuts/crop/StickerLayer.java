package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** A sticker layer; it is marked active while a finger holds it. */
public class StickerLayer extends CropImageBase {
    private boolean active = false;
    private String name = null;

    public StickerLayer(ImageView imageView, Bitmap bitmap, CropEditor host) {
        super(imageView, bitmap, host);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getName() {
        return this.name;
    }
}
