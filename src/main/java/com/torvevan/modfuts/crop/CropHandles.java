/*
 * Keeps crop-corner state in static fields shared by every instance and by the static helpers,
 * while the instance itself only translates the image. Each construction replaces points with five
 * fresh CropPoint objects and turns off rotation and scaling. The helpers treat the first four
 * points as a cyclic quadrilateral to find the topmost corner, compare its next edge, and measure
 * edge lengths.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class CropHandles extends CropImageBase {
    private static int selectedIndex;
    private static int halfSize;
    public static CropPoint[] points;

    public CropHandles(ImageView imageView, Bitmap bitmap, CropEditor screenControl) {
        super(imageView, bitmap, screenControl);
        points = new CropPoint[5];

        for (int i = 0; i < points.length; ++i) {
            points[i] = new CropPoint();
        }

        this.setRotateEnabled(false);
        this.setScaleEnabled(false);
    }

    public static void setSelectedIndex(int selectedIndex) {
        CropHandles.selectedIndex = selectedIndex;
    }

    /**
     * computeCropBounds fills t, whose entries 2 and 3 are read as width and height; the shorter
     * must exceed 40, so 100 by 40 returns false.
     */
    public static boolean isLargeEnough(CropEditor screenControl) {
        int[] t = new int[4];
        screenControl.computeCropBounds(t);
        int width = t[2];
        int height = t[3];
        return (width > height ? height : width) > 40;
    }

    public static void setHalfSize(int halfSize) {
        CropHandles.halfSize = halfSize;
    }

    public static int getHalfSize() {
        return halfSize;
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static int findTopPointIndex() {
        int topIndex = 0;

        // Strict less-than keeps the earlier index on ties, so equal y at points 0 and 2 returns
        // 0.
        for (int i = 0; i < 4; ++i) {
            if (points[i].y < points[topIndex].y) {
                topIndex = i;
            }
        }

        return topIndex;
    }

    public static boolean hasShortTopEdge() {
        int topIndex = findTopPointIndex();
        // Index 3 wraps to 0. The result is true when the delta's x does not exceed its y.
        CropPoint topEdge = CropPoint.delta(points[topIndex], points[(topIndex + 1) % 4]);
        return !(topEdge.x > topEdge.y);
    }

    public static float getMinEdgeLength() {
        float first = CropPoint.distance(points[0], points[1]);
        float second = CropPoint.distance(points[1], points[2]);
        // Returns the shorter of edges 0 to 1 and 1 to 2.
        return first > second ? second : first;
    }

    public void moveImage(float deltaX, float deltaY) {
        // Resetting first makes the translation absolute: moveImage(10,0) then moveImage(5,0)
        // leaves the image 5 pixels over, not 15.
        this.matrix.reset();
        this.matrix.postTranslate(deltaX, deltaY);
        this.imageView.setImageMatrix(this.matrix);
        this.imageView.invalidate();
    }
}
