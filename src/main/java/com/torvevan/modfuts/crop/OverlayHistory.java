/*
 * Keeps an undo/redo history of up to eleven bitmap snapshots, each stored by its own
 * BitmapFileCache. push records a new snapshot after the current position and drops the redo
 * entries. undo, redo, undoStep and redoStep move the position and reload that snapshot,
 * either through a callback or straight into the host editor. A static count of saves in flight
 * goes up in push and down when a save finishes, and push skips snapshots while other saves are
 * pending unless forced. After each move, the UndoRedoBar is told whether earlier and later
 * snapshots exist.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;

public class OverlayHistory implements View.OnClickListener
{
    private UndoRedoBar listener = null;

    private ArrayList<BitmapFileCache> items = null;
    /**
     * Position of the current snapshot in items; -1 means the history is empty.
     */
    private int index = -1;
    /**
     * Number of reachable snapshots, always index+1 after a push; entries at or past size are
     * stale redo states.
     */
    private int size = 0;
    private EditorPanel host;
    public boolean skipped;
    private byte[] lock;
    private boolean enabled;

    /**
     * Static, so it counts pending saves across all OverlayHistory instances.
     */
    private static int pendingSaves = 0;

    public OverlayHistory(EditorPanel host)
    {
        this.skipped = false;
        this.enabled = false;
        this.items = new ArrayList<BitmapFileCache>();
        this.host = host;
        this.lock = new byte[0];
    }

    private void runItem(BitmapFileCache item)
    {
        try {
            item.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runItemWith(BitmapFileCache item, BitmapCallback callback) {
        try {
            item.loadAsync(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BitmapFileCache createItem(Bitmap bp) {
        BitmapFileCache cache = new BitmapFileCache(this.host.getEditSession(),
                new BitmapFileCache.OnSaveDoneListener() {
                    @Override
                    public void onSaveDone() {
                        endOperation();
                    }
                });
        cache.saveAsync(bp);
        return cache;
    }

    private void clearCache()
    {
        BitmapFileCache.clearCache();
    }

    public EditorPanel getHost()
    {
        return this.host;
    }

    /**
     * Example: with index 2 and size 5 after two undos, a push sets index 3 and size 4, and the
     * new snapshot replaces the old entries from 3 on. Once index reaches 10,
     * the oldest entry is removed instead, so index and size stay at 10 and 11.
     */
    public void push(Bitmap bp, boolean force)
    {
        // A push while more than one save is outstanding is dropped and skipped is set, unless
        // force is true.
        if ((pendingSaves <= 1) || force) {
            this.skipped = false;
            if (this.index < 10) {
                this.index += 1;
                this.size = (this.index + 1);
            } else {
                this.items.remove(0);
            }
            this.items.subList(this.index, this.items.size()).clear();
            // The counter goes up before the save starts; the item's done listener calls
            // endOperation when the write finishes.
            beginOperation();
            this.items.add(this.index, createItem(bp));
            // The first argument to updateButtons tracks whether an earlier snapshot exists, the
            // second whether a later one does.
            if (this.size > 1) {
                if (this.listener != null) {
                    this.listener.updateButtons(true, false);
                }
            } else if (this.listener != null){
                this.listener.updateButtons(false, false);
            }
        } else {
            this.skipped = true;
        }
    }

    public void setListener(UndoRedoBar listener) {
        this.listener = listener;
    }

    /**
     * Delivers the earlier snapshot to callback, possibly after its pending save finishes; returns
     * false at the first snapshot.
     */
    public boolean undo(BitmapCallback callback)
    {
        boolean result = false;
        if (this.index > 0)
        {
            this.index -= 1;

            runItemWith(this.items.get(this.index), callback);

            if (this.index <= 0) {
                if (this.listener != null)
                    this.listener.updateButtons(false, true);
            }
            else if (this.listener != null)
                this.listener.updateButtons(true, true);
            result = true;
        }
        return result;
    }

    public void beginOperation() {
        synchronized (this.lock) {
            pendingSaves += 1;
        }
    }

    /**
     * Mirror of undo; returns false when already at the newest reachable snapshot.
     */
    public boolean redo(BitmapCallback callback)
    {
        boolean result = false;
        if (this.index < this.size - 1)
        {
            this.index += 1;

            runItemWith(this.items.get(this.index), callback);

            if (this.index >= this.size - 1) {
                if (this.listener != null)
                    this.listener.updateButtons(true, false);
            }
            else if (this.listener != null)
                this.listener.updateButtons(true, true);
            result = true;
        }
        return result;
    }

    public void endOperation() {
        synchronized (this.lock) {
            pendingSaves -= 1;
            // Clamped at zero, because reset can zero the counter while saves are still running
            // and their endOperation calls arrive later.
            if (pendingSaves < 0)
                pendingSaves = 0;
        }
    }

    /**
     * Unlike undo, this loads the snapshot through refresh, which puts it straight into the host's
     * base bitmap.
     */
    public boolean undoStep()
    {
        boolean result = false;
        if (this.index > 0)
        {
            this.index -= 1;

            runItem(this.items.get(this.index));
            if (this.index <= 0) {
                if (this.listener != null)
                    this.listener.updateButtons(false, true);
            }
            else if (this.listener != null)
                this.listener.updateButtons(true, true);
            result = true;
        }
        return result;
    }

    public boolean redoStep()
    {
        boolean result = false;
        if (this.index < this.size - 1)
        {
            this.index += 1;

            runItem(this.items.get(this.index));
            if (this.index >= this.size - 1) {
                if (this.listener != null)
                    this.listener.updateButtons(true, false);
            }
            else if (this.listener != null)
                this.listener.updateButtons(true, true);
            result = true;
        }
        return result;
    }

    /**
     * Deletes all snapshot files, empties the history positions and zeroes the pending-save
     * counter.
     */
    public void reset()
    {
        clearCache();
        this.index = -1;
        this.size = 0;
        pendingSaves = 0;
    }

    @Override
    public void onClick(View v)
    {
    }
}
