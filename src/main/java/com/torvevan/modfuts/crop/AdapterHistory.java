/*
 * Holds the three most recently pushed gallery adapters in a fixed ring, owned by one lazily
 * created shared instance; null pushes are ignored.
 */
package com.torvevan.modfuts.crop;

import android.widget.BaseAdapter;

public class AdapterHistory {
    private BaseAdapter[] adapters = null;
    private int size = 0;
    private int head = -1;

    private static AdapterHistory instance = null;

    private AdapterHistory() {
        adapters = new BaseAdapter[3];
        size = adapters.length;
        head = size - 1;
    }

    public static AdapterHistory getInstance() {
        if (instance == null) {
            instance = new AdapterHistory();
        }
        return instance;
    }

    public void push(BaseAdapter adapter) {
        if (adapter != null) {
            // Head starts at 2 and moves down before each write, so pushes fill slots 1, 0, 2, 1
            // and overwrite the oldest entry.
            --head;
            if (head < 0)
                head = size - 1;
            adapters[head] = adapter;
        }
    }
}
