package com.torvevan.modfuts.crop;

import android.view.MotionEvent;

/** Keeps the pointers of the last touch event that was tracked. */
public interface TouchTracker {
    void track(MotionEvent event);

    /** The masked action. */
    int getAction();

    int getPointerCount();

    float getX();

    float getY();

    float getX(int index);

    float getY(int index);

    float getCenterX();

    float getCenterY();

    /** The pointer that stays down when another one goes up. */
    float getLastX();

    float getLastY();
}
