/*
 * Base pager adapter whose subclasses supply every page as one array from createFragments, and
 * both the page count and each page are read from that array.
 */
package com.torvevan.modfuts.cpu.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class FragmentTabAdapter extends FragmentPagerAdapter {

    public FragmentTabAdapter(FragmentManager fm) {
        super(fm);
    }

    protected abstract Fragment[] createFragments();

    /**
     * Both overrides call createFragments anew, so each call builds a fresh array and getItem
     * returns a newly made fragment.
     */
    @Override
    public int getCount() {
        return createFragments().length;
    }

    @Override
    public Fragment getItem(int position) {
        return createFragments()[position];
    }
}
