/* Stand-in for the ad SDK's banner listener: the callbacks the app implements. */
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onNoAD(AdError error);

    void onADClicked();

    void onADClosed();

    void onADExposure();

    void onADReceive();

    void onADCloseOverlay();

    void onADLeftApplication();

    void onADOpenOverlay();
}
