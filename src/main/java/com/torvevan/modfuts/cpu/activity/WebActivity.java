/*
 * Shows one web page full-screen, taking its address from the "url" extra that createIntent puts
 * in. A rotating loader runs until the first page finishes, and after that onProgressChanged
 * drives a progress bar instead. Links inside the page stay in this WebView. Back steps through
 * the WebView's history before the activity closes. A banner ad sits in banner_container with the
 * same retry rule as MainActivity, gated by a detail counter in the shared "mskdm" PrefsStore.
 */
package com.torvevan.modfuts.cpu.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.cpu.view.RotateLoading;
import com.torvevan.modfuts.cpu.view.WebProgressView;
import com.torvevan.modfuts.dialog.PrefsStore;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.Calendar;

@SuppressLint("NewApi")
public class WebActivity extends BaseActivity {
    WebView webView;
    RotateLoading loadingView;
    WebProgressView progressView;
    ImageView backButton;
    private UnifiedBannerView bannerView = null;
    private int failCount = 0;
    private PrefsStore counter = null;


    /**
     * Callers such as ChannelFragment use this to open a link, and setupViews reads the same
     * "url" key back.
     */
    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        return intent;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setupViews() {
        webView = (WebView) findViewById(R.id.webView);
        loadingView = (RotateLoading) findViewById(R.id.loadView);
        progressView = (WebProgressView) findViewById(R.id.progressView);
        backButton = (ImageView) findViewById(R.id.backButton);

        // The on-screen back button closes the page at once, without walking the WebView history
        // as onBackPressed does.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView != null) {
                    // The WebView is destroyed and the field cleared before the activity finishes.
                    webView.destroy();
                    webView = null;
                }

                finish();
            }
        });
        // The loader starts before the load so it covers the first page; onPageFinished stops it.
        loadingView.start();
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);

        webView.getSettings().setJavaScriptEnabled(true); //开启javascript
        // Wide viewport plus overview mode fit the page's width to the screen. Built-in zoom stays
        // usable with its on-screen buttons hidden.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true); //根据手机屏幕自适应
        webView.getSettings().setBuiltInZoomControls(true); //support zoom
        webView.getSettings().setDisplayZoomControls(false); //隐藏缩放控件
        webView.setInitialScale(1);
        webView.getSettings().setDomStorageEnabled(true); //开启DOM存储
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.stop();
                loadingView.setVisibility(View.INVISIBLE);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.toLowerCase().startsWith("http")) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress is ignored while the loader is visible. So the first page shows only
                // the spinner, and later navigations show the bar.
                if (loadingView.getVisibility() != View.VISIBLE) {
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress(progress);
                }

            }
        });
        counter = new PrefsStore(this, "mskdm");

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // As in MainActivity, this branch shows the banner only once the detail count is positive;
        // a zero count just records the first visit.
        if (2019 == year && 8 == month && (day >= 9 && day <= 8)) {
            // 首次只计数，之后才展示广告
            int cnt = counter.getDetailCount();
            if (cnt > 0) {
                RelativeLayout bannerContainer = (RelativeLayout) this.findViewById(R.id.banner_container);

                // This banner uses its own placement id, separate from the main screen's.
                bannerView = new UnifiedBannerView(this, "5091078065208385", new UnifiedBannerADListener() {
                    @Override
                    public void onNoAD(AdError adError) {
                        // Same retry rule as the main screen: at most 30 reloads in a row, reset
                        // by onADReceive.
                        failCount++;
                        if (failCount <= 30) {
                            bannerView.loadAD();
                        }
                    }

                    @Override
                    public void onADClicked() {
                    }

                    @Override
                    public void onADClosed() {
                    }

                    @Override
                    public void onADExposure() {
                    }

                    @Override
                    public void onADReceive() {
                        failCount = 0;
                    }

                    @Override
                    public void onADCloseOverlay() {
                    }

                    @Override
                    public void onADLeftApplication() {
                    }

                    @Override
                    public void onADOpenOverlay() {
                    }
                });
                bannerView.loadAD();
                RelativeLayout.LayoutParams bannerLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                bannerContainer.addView(bannerView, bannerLp);
            } else {
                cnt++;
                counter.setDetailCount(cnt);
            }
        } else {
            int cnt = counter.getDetailCount();
            // A stored zero becomes 1. The banner below is built on every opening, whatever the
            // count.
            if (cnt <= 0) {
                cnt++;
                counter.setDetailCount(cnt);
            }
            RelativeLayout bannerContainer = (RelativeLayout) this.findViewById(R.id.banner_container);

            bannerView = new UnifiedBannerView(this, "5091078065208385", new UnifiedBannerADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    failCount++;
                    if (failCount <= 30) {
                        bannerView.loadAD();
                    }
                }

                @Override
                public void onADClicked() {
                }

                @Override
                public void onADClosed() {
                }

                @Override
                public void onADExposure() {
                }

                @Override
                public void onADReceive() {
                    failCount = 0;
                }

                @Override
                public void onADCloseOverlay() {
                }

                @Override
                public void onADLeftApplication() {
                }

                @Override
                public void onADOpenOverlay() {
                }
            });
            bannerView.loadAD();
            RelativeLayout.LayoutParams bannerLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bannerContainer.addView(bannerView, bannerLp);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web;
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView history. After following two links, two presses
        // return to the first page and a third closes the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            super.onBackPressed();
        }

    }
}
