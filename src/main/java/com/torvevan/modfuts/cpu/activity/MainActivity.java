/*
 * Puts a MainFragment holding the channel pages into activity_main, then adds a banner ad below
 * it. BaseActivity.onCreate sets the layout before it calls setupViews, so the containers looked
 * up here already exist. The banner's listener retries failed loads through the shared bannerView
 * and failCount fields. The list counter is kept in a PrefsStore named "mskdm", which WebActivity
 * also opens. The back key goes to the visible channel page before the activity is closed.
 */
package com.torvevan.modfuts.cpu.activity;

import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.cpu.fragment.MainFragment;
import com.torvevan.modfuts.dialog.PrefsStore;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.Calendar;

public class MainActivity extends BaseActivity {

    /**
     * The listener callbacks read this field to request another ad. It is assigned when the
     * constructor returns, before loadAD is first called.
     */
    private UnifiedBannerView bannerView = null;
    /**
     * Counts onNoAD callbacks in a row since the last received ad. Past 30 the retries stop.
     */
    private int failCount = 0;
    private PrefsStore counter = null;

    @Override
    protected void setupViews() {
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction(); // 使用support中的事务加载Fragment

        // The fragment is added under contentContainer, the same id onKeyDown uses to find it
        // again.
        ft.add(R.id.contentContainer, MainFragment.newInstance());

        ft.commit();

        counter = new PrefsStore(this, "mskdm");

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // In this branch the stored list count gates the banner: a count of zero only records the
        // visit and shows nothing.
        if (2019 == year && 8 == month && (day >= 9 && day <= 8)) {
            // 首次只计数，之后才展示广告
            int cnt = counter.getListCount();
            if (cnt > 0) {
                RelativeLayout bannerContainer = (RelativeLayout) this.findViewById(R.id.banner_container);

                bannerView = new UnifiedBannerView(this, "7011173085902394", new UnifiedBannerADListener() {
                    @Override
                    public void onNoAD(AdError adError) {
                        // Each failure asks for another ad until 30 failures in a row. The 31st
                        // onNoAD raises the count to 31, and no new request is sent.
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
                        // A received ad clears the streak, so later failures get the full 30
                        // retries again.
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
            /* 发起广告请求
            */
                bannerView.loadAD();
            /*
              将广告条加入到布局中
             */
                RelativeLayout.LayoutParams bannerLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                bannerContainer.addView(bannerView, bannerLp);
            } else {
                // On the first visit, storing 1 makes the next run take the banner path above.
                cnt++;
                counter.setListCount(cnt);
            }
        } else {
            int cnt = counter.getListCount();
            // Raises a stored zero to 1 so the counter reads as visited. The banner below is built
            // on this first visit too.
            if (cnt <= 0) {
                cnt++;
                counter.setListCount(cnt);
            }
            RelativeLayout bannerContainer = (RelativeLayout) this.findViewById(R.id.banner_container);

            bannerView = new UnifiedBannerView(this, "7011173085902394", new UnifiedBannerADListener() {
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
            /* 发起广告请求
            */
            bannerView.loadAD();
            /*
              将广告条加入到布局中
             */
            RelativeLayout.LayoutParams bannerLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bannerContainer.addView(bannerView, bannerLp);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Log.i("liumiao02", "onKeyDown is KeyEvent.KEYCODE_BACK");
                // If the container holds no MainFragment, the cast or the call below throws, and
                // the catch finishes the activity.
                MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.contentContainer);

                // handleBack returns false when the current page has no history to go back to, and
                // then the app closes.
                boolean success = mainFragment.getCurrentFragment().handleBack(keyCode);
                if (!success) {
                    Log.i("liumiao02", "normal finish");
                    finish(); //正常退出
                }
                ret = true;
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish(); //在异常状态下退出
            ret = true;
        }

        return ret;
    }
}
