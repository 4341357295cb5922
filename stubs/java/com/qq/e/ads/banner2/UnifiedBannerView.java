/*
 * Stand-in for the ad SDK's banner view. No ad service is reached here: the view stays empty and
 * loading it asks for nothing, so no callback follows.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

public class UnifiedBannerView extends FrameLayout {
    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
    }

    public void loadAD() {
    }
}
