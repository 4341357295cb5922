/*
 * Inflates the subclass layout, hands it to initViews, and calls onLazyLoad once, the first time
 * the fragment is shown to the user. setUserVisibleHint can arrive before the view exists. In that
 * case the load is deferred with pendingLoad and run from onCreateView.
 */
package com.torvevan.modfuts.cpu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    /**
     * 是否已在第一次可见时触发加载
     */
    private boolean loaded;

    /**
     * Set when the first visible hint came before onCreateView, and cleared once the deferred load
     * runs.
     */
    private boolean pendingLoad;

    /**
     * 第一次可见的时候加载数据
     */
    protected void onLazyLoad() {

    }

    private void loadIfPending() {
        if (pendingLoad) {
            onLazyLoad();
            pendingLoad = false;
        }
    }

    protected String getArgumentString(String name, String defValue) {
        if (getArguments() != null) {
            return getArguments().getString(name, defValue);
        }
        return defValue;
    }

    protected String getArgumentString(String name) {
        return getArgumentString(name, null);
    }


    protected abstract int getLayoutResId();

    protected abstract void initViews(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        initViews(view);
        loadIfPending();
        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // loaded is set even when the load is deferred, so a later visible hint never triggers
            // a second load.
            if (!loaded) {
                loaded = true;
                if (getView() != null) {
                    onLazyLoad();
                } else {
                    pendingLoad = true;
                }
            }
        }
    }
}
