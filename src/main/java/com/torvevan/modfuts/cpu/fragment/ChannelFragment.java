/*
 * Holds one channel page: a WebView that loads the "url" argument through BaseFragment's
 * onLazyLoad, the first time the page is shown. Links clicked in it open in WebActivity, except
 * those ending in "&chk=1", which load in place. handleBack lets MainActivity step this WebView
 * back before the app closes.
 */
package com.torvevan.modfuts.cpu.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.cpu.activity.WebActivity;
import com.torvevan.modfuts.cpu.view.RotateLoading;

@SuppressLint("NewApi")
public class ChannelFragment extends BaseFragment {
    WebView webView;
    RotateLoading loadingView;

    /**
     * The url is kept in the arguments bundle, where onLazyLoad reads it back.
     */
    public static ChannelFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        ChannelFragment fragment = new ChannelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViews(View view) {
        webView = (WebView) view.findViewById(R.id.webView);
        loadingView = (RotateLoading) view.findViewById(R.id.loadView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.stop();
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Returning false lets this WebView load the url itself, and true means WebActivity
            // took it. A url ending "?id=3&chk=1" stays here, while one ending "?id=3" opens a new
            // screen.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean override = false;

                Log.d("liumiao02", "shouldOverrideUrlLoading url is " + url);

                if (url != null) {
                    if (url.endsWith("&chk=1")) {
                        Log.d("liumiao02", "got it, no jump");
                    } else {
                        Log.d("liumiao02", "jump");
                        startActivity(WebActivity.createIntent(getActivity(), url));
                        override = true;
                    }
                }

                return override;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true); //开启javascript
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true); //根据手机屏幕自适应
        webView.getSettings().setBuiltInZoomControls(true); //support zoom
        webView.getSettings().setDisplayZoomControls(false); //隐藏缩放控件
        webView.getSettings().setDomStorageEnabled(true); //开启DOM存储
        webView.setInitialScale(1);
    }

    /**
     * Returns true only when the page was shown and had history to go back to. Any exception is
     * logged and counts as not handled, so the activity closes.
     */
    public boolean handleBack(int keyCode) {
        boolean success = false;
        try {
            if (getView() != null && getView().getParent() != null && webView != null && webView.canGoBack()) {
                webView.goBack();
                success = true;
            }
        } catch (Exception e) {
            Log.d("liumiao02", Log.getStackTraceString(e));
        }

        return success;
    }
    /**
     * Runs only after initViews, since BaseFragment defers it until the view exists. A missing
     * argument gives a null url here.
     */
    @Override
    protected void onLazyLoad() {
        webView.loadUrl(getArgumentString("url"));
        loadingView.start();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_web;
    }
}
