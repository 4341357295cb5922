/*
 * Undo and redo history of bitmaps for an EditorPanel. push stores each step in a BitmapSaver tied
 * to the host's edit session, and undo, redo and reapply move index and restore the chosen saver.
 * index is the current step, count is the number of steps reachable, and savedIndex remembers
 * which step a pending save refers to.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;

public class HistoryManager implements View.OnClickListener {
    private int count;
    private EditorPanel host;
    private ArrayList<BitmapSaver> items = new ArrayList<>();
    /**
     * -1 means no step has been pushed yet.
     */
    private int index = -1;
    private int savedIndex = 0;
    private boolean pendingSave = false;
    private Uri pendingUri = null;

    private BitmapSaver createItem(int newIndex, Bitmap bmp) {
        BitmapSaver saver = new BitmapSaver(newIndex, this.host.getEditSession());
        saver.save(bmp);
        return saver;
    }

    private void restoreItem(BitmapSaver item) {
        try {
            item.applyOrWait();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseAll() {
        BitmapSaver.clearCache();
    }

    public HistoryManager(EditorPanel host) {
        this.host = host;
        this.count = 0;
    }

    // Keeps at most ten steps; the oldest one is dropped when full.
    public void push(Bitmap bmp) {
        // With ten steps held and index 9, push drops the first step and appends at index 9, so
        // count stays 10. Otherwise count becomes index + 1, and the steps that redo could reach
        // are dropped.
        if (this.index < 9) {
            this.index++;
            this.count = this.index + 1;
        } else {
            this.items.remove(0);
        }
        this.items.subList(this.index, this.items.size()).clear();
        this.items.add(this.index, createItem(this.index, bmp));
        this.pendingUri = null;
    }

    public void setPending(boolean pending, Uri uri) {
        this.pendingSave = pending;
        this.pendingUri = uri;
        // Records the current step so that isSavedState can tell whether the image has changed
        // since.
        this.savedIndex = this.index;
    }

    public boolean reapply() {
        if (this.index < 0 || this.index > this.count) {
            return false;
        }
        restoreItem(this.items.get(this.index));
        return true;
    }

    public boolean undo() {
        // Stops at index 0, so the first pushed step can never be undone.
        if (this.index <= 0) {
            return false;
        }
        this.index--;
        restoreItem(this.items.get(this.index));
        return true;
    }

    public boolean redo() {
        if (this.index >= this.count - 1) {
            return false;
        }
        this.index++;
        restoreItem(this.items.get(this.index));
        return true;
    }

    public boolean canRedo() {
        return this.index < this.count - 1;
    }

    public boolean canUndo() {
        return this.index > 0;
    }

    public void reset() {
        // Clears the BitmapSaver cache and sets index to -1 and count to 0, so getCurrent returns
        // null and canUndo and canRedo false until the next push.
        releaseAll();
        this.index = -1;
        this.count = 0;
    }

    public int getIndex() {
        return this.index;
    }

    public BitmapSaver getCurrent() {
        if (getIndex() >= 0 && getIndex() < this.items.size()) {
            return this.items.get(getIndex());
        }
        return null;
    }

    public boolean isSavedState() {
        return this.pendingSave && this.index == this.savedIndex;
    }

    public Uri getPendingUri() {
        return this.pendingUri;
    }

    @Override
    public void onClick(View v) {
    }
}
