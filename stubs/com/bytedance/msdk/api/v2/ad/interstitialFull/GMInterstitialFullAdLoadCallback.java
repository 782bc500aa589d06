// Stand-in for the GroMore mediation SDK's GMInterstitialFullAdLoadCallback, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import com.bytedance.msdk.api.AdError;

/** Told how a full-screen interstitial load ended. */
public interface GMInterstitialFullAdLoadCallback {
    void onInterstitialFullAdLoad();

    void onInterstitialFullCached();

    void onInterstitialFullLoadFail(AdError adError);
}
