/*
 * Four corner points of a crop region that can be mapped through a Matrix as a whole.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Matrix;

public class CropQuad {
    public CropPoint bottomLeft;
    public CropPoint bottomRight;
    public CropPoint topLeft;
    public CropPoint topRight;

    public CropQuad() {
    }

    /**
     * Builds a new quad and leaves this one unchanged; all four corners must be set, because the
     * default constructor leaves them null.
     */
    public CropQuad transform(Matrix m) {
        CropQuad quad = new CropQuad();
        quad.topLeft = new CropPoint(this.topLeft.transform(m));
        quad.topRight = new CropPoint(this.topRight.transform(m));
        quad.bottomRight = new CropPoint(this.bottomRight.transform(m));
        quad.bottomLeft = new CropPoint(this.bottomLeft.transform(m));
        return quad;
    }
}
