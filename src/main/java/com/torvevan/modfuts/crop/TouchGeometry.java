package com.torvevan.modfuts.crop;

/** Angles (in degrees) and distances of touch points. */
public class TouchGeometry {
    /** Direction of the line from (x1, y1) to (x2, y2). */
    public static double angle(float x1, float y1, float x2, float y2) {
        return Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /** Direction from the first pointer to the second. */
    public static double rotation(TouchTracker tracker) {
        return angle(tracker.getX(0), tracker.getY(0), tracker.getX(1), tracker.getY(1));
    }

    /** Distance between the first two pointers. */
    public static double spacing(TouchTracker tracker) {
        double x = tracker.getX(0) - tracker.getX(1);
        double y = tracker.getY(0) - tracker.getY(1);
        return Math.sqrt(x * x + y * y);
    }
}
