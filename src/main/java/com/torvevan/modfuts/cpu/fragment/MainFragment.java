/*
 * Holds the channel pages in a ViewPager fed by ChannelAdapter, with a TabBarLayout bound to it.
 * It tells the activity which page is showing so back presses reach that page.
 */
package com.torvevan.modfuts.cpu.fragment;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.cpu.adapters.ChannelAdapter;
import com.torvevan.modfuts.cpu.view.TabBarLayout;

public class MainFragment extends BaseFragment {
    ViewPager viewPager;
    TabBarLayout tabBar;
    ChannelAdapter pagerAdapter;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    public ChannelFragment getCurrentFragment() {
        int pos = viewPager.getCurrentItem();
        Log.i("liumiao02", "pos is " + pos);
        // The cast requires the adapter to return a ChannelFragment for every position.
        return (ChannelFragment) getActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + pos);
    }

    @Override
    protected void initViews(View v) {
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        tabBar = (TabBarLayout) v.findViewById(R.id.tab);

        pagerAdapter = new ChannelAdapter(getActivity().getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The offscreen limit equals the page count, so no channel page is torn down when the user
        // swipes away from it.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        tabBar.setViewPager(viewPager);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_main;
    }

}
