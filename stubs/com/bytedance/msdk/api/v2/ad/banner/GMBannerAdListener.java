// Stand-in for the GroMore mediation SDK's GMBannerAdListener, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2.ad.banner;

import com.bytedance.msdk.api.AdError;

/** Told what happens to a banner on screen. */
public interface GMBannerAdListener {
    void onAdShow();

    void onAdShowFail(AdError adError);

    void onAdClicked();

    void onAdOpened();

    void onAdLeftApplication();

    void onAdClosed();
}
