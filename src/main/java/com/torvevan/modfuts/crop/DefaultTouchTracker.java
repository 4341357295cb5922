/*
 * Copies the parts of a MotionEvent that gestures need into its own fields: the masked action, the
 * action index and every pointer's coordinates. Later queries read this copy, not the event.
 * Before the first track the arrays are empty: the pointer count and centre are 0, and any indexed
 * read throws ArrayIndexOutOfBoundsException.
 */
package com.torvevan.modfuts.crop;

import android.view.MotionEvent;

public class DefaultTouchTracker implements TouchTracker {
    private int action;
    private int actionIndex;
    private float[] xs = new float[0];
    private float[] ys = new float[0];

    @Override
    public void track(MotionEvent event) {
        this.action = event.getActionMasked();
        this.actionIndex = event.getActionIndex();
        int count = event.getPointerCount();
        // New arrays on every event, so the pointer count always matches the last tracked event.
        this.xs = new float[count];
        this.ys = new float[count];
        for (int i = 0; i < count; i++) {
            this.xs[i] = event.getX(i);
            this.ys[i] = event.getY(i);
        }
    }

    @Override
    public int getAction() {
        return this.action;
    }

    @Override
    public int getPointerCount() {
        return this.xs.length;
    }

    @Override
    public float getX() {
        return getX(0);
    }

    @Override
    public float getY() {
        return getY(0);
    }

    @Override
    public float getX(int index) {
        return this.xs[index];
    }

    @Override
    public float getY(int index) {
        return this.ys[index];
    }

    @Override
    public float getCenterX() {
        return mean(this.xs);
    }

    @Override
    public float getCenterY() {
        return mean(this.ys);
    }

    @Override
    public float getLastX() {
        return this.xs[remainingIndex()];
    }

    @Override
    public float getLastY() {
        return this.ys[remainingIndex()];
    }

    private int remainingIndex() {
        // When the first pointer is the one lifting in ACTION_POINTER_UP and another is still
        // down, the pointer that stays is index 1. Example: two fingers, and the first lifts, so
        // getLastX gives the second finger. In every other case it is index 0.
        return this.action == MotionEvent.ACTION_POINTER_UP && this.actionIndex == 0 && this.xs.length > 1 ? 1 : 0;
    }

    private static float mean(float[] values) {
        float sum = 0.0F;
        for (float value : values) {
            sum += value;
        }
        // An empty array gives 0 rather than dividing by zero.
        return values.length == 0 ? 0.0F : sum / values.length;
    }
}
