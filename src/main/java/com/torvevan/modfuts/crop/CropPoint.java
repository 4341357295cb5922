/*
 * Mutable float 2D point with static helpers for distance, difference, midpoint and angle, plus
 * methods that map points through an android.graphics.Matrix using only its affine part. Mapping
 * helpers return new objects and leave their inputs unchanged.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Matrix;
import android.graphics.Point;

public class CropPoint {
    public float x = 0.0f;
    public float y = 0.0f;

    public CropPoint() {
    }

    public CropPoint(CropPoint p) {
        this.x = p.x;
        this.y = p.y;
    }

    public CropPoint(double xval, double yval) {
        this.x = (float) xval;
        this.y = (float) yval;
    }

    public CropPoint(float xval, float yval) {
        this.x = xval;
        this.y = yval;
    }

    public void offset(float xval, float yval) {
        this.x += xval;
        this.y += yval;
    }

    public void set(double xval, double yval) {
        this.x = (float) xval;
        this.y = (float) yval;
    }

    public void set(float xval, float yval) {
        this.x = xval;
        this.y = yval;
    }

    public void set(CropPoint p) {
        this.x = p.x;
        this.y = p.y;
    }

    /**
     * The integer coordinates are subtracted as ints and converted to float before squaring.
     */
    public static float distance(Point p1, Point p2) {
        float x = p2.x - p1.x;
        float y = p2.y - p1.y;
        return (float) Math.sqrt((x * x) + (y * y));
    }

    public static float distance(CropPoint p1, CropPoint p2) {
        float x = p2.x - p1.x;
        float y = p2.y - p1.y;
        return (float) Math.sqrt((x * x) + (y * y));
    }

    public static CropPoint delta(CropPoint p1, CropPoint p2) {
        CropPoint ret = new CropPoint();
        ret.x = p2.x - p1.x;
        ret.y = p2.y - p1.y;
        return ret;
    }

    // Returns the sine and cosine of the angle between the vectors pivot->from and pivot->to.
    public static CropPoint angle(CropPoint from, CropPoint to, CropPoint pivot) {
        // Example: from (1,0), pivot (0,0) and to (0,1) give vectors (1,0) and (0,1), a length
        // product of 1 and a result of (1,0), that is sine 1 and cosine 0. If either vector has
        // zero length, the float division gives NaN or infinity rather than throwing.
        float v1x = from.x - pivot.x;
        float v1y = from.y - pivot.y;
        float v2x = to.x - pivot.x;
        float v2y = to.y - pivot.y;
        float m12 = ((float) Math.sqrt((v1x * v1x) + (v1y * v1y))) * ((float) Math.sqrt((v2x * v2x) + (v2y * v2y)));
        return new CropPoint((-((v2x * v1y) - (v2y * v1x))) / m12, ((v1x * v2x) + (v1y * v2y)) / m12);
    }

    public static Point mapPoint(Point pt, Matrix m) {
        float[] m2 = new float[9];
        // Only indices 0 to 5 are used, so perspective is ignored; the int casts truncate toward
        // zero, so (2.7, -1.5) becomes (2, -1).
        m.getValues(m2);
        return new Point((int) ((m2[0] * pt.x) + (m2[1] * pt.y) + m2[2]), (int) ((m2[3] * pt.x) + (m2[4] * pt.y) + m2[5]));
    }

    public static Point mapPointInverse(Point pt, Matrix m) {
        Matrix invM = new Matrix();
        // If the matrix cannot be inverted, invert leaves invM as the identity, so the point comes
        // back unchanged apart from truncation.
        m.invert(invM);
        return mapPoint(pt, invM);
    }

    public static CropPoint midpoint(CropPoint p1, CropPoint p2) {
        CropPoint ret = new CropPoint();
        ret.set((p1.x + p2.x) / 2.0f, (p1.y + p2.y) / 2.0f);
        return ret;
    }

    public static CropPoint rotationVector(Matrix m) {
        float[] m2 = new float[9];
        m.getValues(m2);
        // For a rotation by angle t with uniform scale s, indices 0 and 1 hold s*cos t and -s*sin
        // t, so the result is (sin t, cos t) with the scale removed; a 90 degree rotation gives
        // (1, 0).
        float v1 = (float) Math.sqrt((m2[0] * m2[0]) + (m2[1] * m2[1]));
        return new CropPoint((-m2[1]) / v1, m2[0] / v1);
    }

    public CropPoint transform(Matrix m) {
        float[] m2 = new float[9];
        m.getValues(m2);
        return new CropPoint((m2[0] * this.x) + (m2[1] * this.y) + m2[2], (m2[3] * this.x) + (m2[4] * this.y) + m2[5]);
    }

    public CropPoint transformInverse(Matrix m) {
        Matrix invM = new Matrix();
        m.invert(invM);
        return transform(invM);
    }

    @Override
    public String toString() {
        return " " + this.x + " " + this.y;
    }
}
