package com.torvevan.modfuts.crop;

import android.util.SparseArray;

/**
 * Pager pages kept by position after they are destroyed, so the next page at that position reuses
 * the view instead of inflating it again. A page taken out is removed, so it is never added twice.
 */
public class ViewCache<T> {
    private SparseArray<T> views = new SparseArray<T>();

    public T get(int position) {
        T view = views.get(position);
        views.remove(position);
        return view;
    }

    public void recycle(T view, int position) {
        views.put(position, view);
    }
}
