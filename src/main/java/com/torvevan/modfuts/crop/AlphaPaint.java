/*
 * Paint preset with antialiasing, bitmap filtering, dithering and subpixel text; the copy
 * constructor copies another's settings.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Paint;

public class AlphaPaint extends Paint {
    public AlphaPaint() {
        setAntiAlias(true);
        setFilterBitmap(true);
        setDither(true);
        setSubpixelText(true);
    }

    public AlphaPaint(AlphaPaint p) {
        super(p);
    }
}
