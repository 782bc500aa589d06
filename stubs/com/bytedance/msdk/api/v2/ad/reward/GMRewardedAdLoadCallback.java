// Stand-in for the GroMore mediation SDK's GMRewardedAdLoadCallback, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2.ad.reward;

import com.bytedance.msdk.api.AdError;

/** Told how a reward video load ended. */
public interface GMRewardedAdLoadCallback {
    void onRewardVideoAdLoad();

    void onRewardVideoCached();

    void onRewardVideoLoadFail(AdError adError);
}
