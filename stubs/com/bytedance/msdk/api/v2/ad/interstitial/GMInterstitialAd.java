// Stand-in for the GroMore mediation SDK's GMInterstitialAd, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2.ad.interstitial;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.base.TTLoadBase;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;

/** A half-screen interstitial; its callers only load it. */
public class GMInterstitialAd extends TTLoadBase {
    private static final int AD_TYPE_INTERSTITIAL = 2;

    public GMInterstitialAd(Activity activity, String adUnitId) {
        super(adUnitId, AD_TYPE_INTERSTITIAL);
    }

    public void loadAd(GMAdSlotInterstitial adSlot, final GMInterstitialAdLoadCallback callback) {
        startLoad(new LoadOutcome() {
            @Override
            public void onLoaded() {
                if (callback != null) {
                    callback.onInterstitialLoad();
                }
            }

            @Override
            public void onCached() {
                // This callback type has no cached event.
            }

            @Override
            public void onFailed(AdError error) {
                if (callback != null) {
                    callback.onInterstitialLoadFail(error);
                }
            }
        });
    }
}
