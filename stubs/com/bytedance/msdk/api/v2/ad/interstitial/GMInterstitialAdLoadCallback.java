// Stand-in for the GroMore mediation SDK's GMInterstitialAdLoadCallback, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2.ad.interstitial;

import com.bytedance.msdk.api.AdError;

/** Told how an interstitial load ended. */
public interface GMInterstitialAdLoadCallback {
    void onInterstitialLoad();

    void onInterstitialLoadFail(AdError adError);
}
