package com.torvevan.modfuts.crop;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One bundled watermark asset. The image is decoded from assets on first use and kept. The file
 * numbered 0 is the "no watermark" entry: it is not drawn on save and its picker item shows the
 * text label.
 */
public class WatermarkItem {
    private Context context;
    private String fileName;
    private String assetPath;
    private Bitmap image;

    public WatermarkItem(Context context, String fileName, String assetPath) {
        this.context = context;
        this.fileName = fileName;
        this.assetPath = assetPath;
    }

    public String getFileName() {
        return fileName;
    }

    public Bitmap getImage() {
        if (image == null) {
            image = BitmapFilters.loadAssetBitmap(context, assetPath);
        }
        return image;
    }

    public boolean isEmpty() {
        return fileName.startsWith("0.");
    }

    public boolean isTextVisible() {
        return isEmpty();
    }
}
