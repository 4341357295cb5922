/*
 * Loads a picture frame's pieces from assets or from the file system. A JSON file named config
 * gives the piece count, edge widths and center style, and numbered image files give the pieces.
 * The corners and bottom either come from their own files or are mirrored from the stored ones.
 * Any exception is printed and ends loading with later fields left null, so callers check isReady
 * before drawing.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class FrameConfig {
    public Bitmap baseBitmap;
    public Bitmap rightBitmap;
    public Bitmap bottomLeftBitmap;
    public Bitmap bottomBitmap;
    public Bitmap centerBitmap;
    /**
     * -1 is opaque white as an ARGB int; it changes only when the config sets center to color.
     */
    public int centerColor = -1;
    public Bitmap leftBitmap;
    public int leftWidth;
    public int leftWidthInner;
    public Bitmap topBitmap;
    public Bitmap topLeftBitmap;
    public Bitmap topRightBitmap;
    public int topWidth;
    public int topWidthInner;

    public FrameConfig(Context context, String path, boolean assets) {
        try {
            // path is used as a plain prefix, so it must end with a separator for names such as
            // config and 1 to resolve inside it.
            String configPath = path + "config";
            InputStream input = openStream(context, assets, configPath);
            StringBuilder buffer = new StringBuilder();
            // If config cannot be opened, the buffer stays empty and the JSONObject constructor
            // throws, so nothing is loaded.
            if (input != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    buffer.append(line);
                    buffer.append('\n');
                }
                input.close();
            }
            JSONObject json = new JSONObject(buffer.toString());
            // number picks the layout: 4 mirrors the corners and bottom from stored pieces, 9
            // reads them from files, and any other value leaves them null.
            int number = json.getInt("number");
            // Missing width keys leave those fields at 0.
            if (json.has("topwidth")) {
                this.topWidth = json.getInt("topwidth");
            }
            if (json.has("topwidthinner")) {
                this.topWidthInner = json.getInt("topwidthinner");
            }
            if (json.has("leftwidth")) {
                this.leftWidth = json.getInt("leftwidth");
            }
            if (json.has("leftwidthinner")) {
                this.leftWidthInner = json.getInt("leftwidthinner");
            }
            InputStream input2 = openStream(context, assets, path + "1");
            if (input2 != null) {
                this.baseBitmap = BitmapFactory.decodeStream(input2);
                input2.close();
            }
            InputStream input3 = openStream(context, assets, path + "2");
            if (input3 != null) {
                this.topBitmap = BitmapFactory.decodeStream(input3);
                input3.close();
            }
            InputStream input4 = openStream(context, assets, path + "4");
            if (input4 != null) {
                this.leftBitmap = BitmapFactory.decodeStream(input4);
                input4.close();
            }
            // getString throws when center is absent, which skips the corner pieces as well.
            if (json.getString("center").equals("color")) {
                this.centerColor = Color.argb(json.getInt("centercolora"), json.getInt("centercolorr"), json.getInt("centercolorg"), json.getInt("centercolorb"));
            } else {
                InputStream input5 = openStream(context, assets, path + "5");
                this.centerBitmap = BitmapFactory.decodeStream(input5);
                input5.close();
            }
            if (number == 4) {
                // Only three pieces are stored; the others are mirrored from them.
                this.topLeftBitmap = BitmapFilters.applyOrientation(CropMode.FLIP_HORIZONTAL, this.baseBitmap, false);
                this.topRightBitmap = BitmapFilters.applyOrientation(CropMode.ROTATE_180, this.baseBitmap, false);
                this.bottomLeftBitmap = BitmapFilters.applyOrientation(CropMode.FLIP_VERTICAL, this.baseBitmap, false);
                this.bottomBitmap = BitmapFilters.applyOrientation(CropMode.FLIP_VERTICAL, this.topBitmap, false);
                this.rightBitmap = BitmapFilters.applyOrientation(CropMode.FLIP_HORIZONTAL, this.leftBitmap, false);
            } else if (number == 9) {
                // Pieces are read from files 3, 7, 9, 8 and 6. If one cannot be opened, closing
                // the null stream throws and the remaining pieces stay null.
                InputStream input6 = openStream(context, assets, path + "3");
                this.topLeftBitmap = BitmapFactory.decodeStream(input6);
                input6.close();
                InputStream input7 = openStream(context, assets, path + "7");
                this.bottomLeftBitmap = BitmapFactory.decodeStream(input7);
                input7.close();
                InputStream input8 = openStream(context, assets, path + "9");
                this.topRightBitmap = BitmapFactory.decodeStream(input8);
                input8.close();
                InputStream input9 = openStream(context, assets, path + "8");
                this.bottomBitmap = BitmapFactory.decodeStream(input9);
                input9.close();
                InputStream input10 = openStream(context, assets, path + "6");
                this.rightBitmap = BitmapFactory.decodeStream(input10);
                input10.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens name from the APK assets or as a file path; on failure it prints the error and returns
     * null.
     */
    private InputStream openStream(Context context, boolean assets, String name) {
        InputStream input = null;
        try {
            if (assets) {
                input = context.getAssets().open(name);
            } else {
                input = new FileInputStream(name);
            }
            return input;
        } catch (Exception e) {
            e.printStackTrace();
            return input;
        }
    }

    /**
     * 0 to 3 give the base, top-left, top-right and bottom-left pieces; any other index falls back
     * to the base piece.
     */
    public Bitmap getBitmap(int i) {
        switch (i) {
            case 0:
                return this.baseBitmap;
            case 1:
                return this.topLeftBitmap;
            case 2:
                return this.topRightBitmap;
            case 3:
                return this.bottomLeftBitmap;
            default:
                return this.baseBitmap;
        }
    }

    /**
     * True only when the base, top and left pieces decoded; the corners, bottom and center are not
     * checked.
     */
    public boolean isReady() {
        return (this.baseBitmap == null || this.topBitmap == null || this.leftBitmap == null) ? false : true;
    }
}
