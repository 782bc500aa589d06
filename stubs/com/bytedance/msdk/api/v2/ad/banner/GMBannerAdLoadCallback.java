// Stand-in for the GroMore mediation SDK's GMBannerAdLoadCallback, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2.ad.banner;

import com.bytedance.msdk.api.AdError;

/** Told how a banner load ended. */
public interface GMBannerAdLoadCallback {
    void onAdLoaded();

    void onAdFailedToLoad(AdError adError);
}
