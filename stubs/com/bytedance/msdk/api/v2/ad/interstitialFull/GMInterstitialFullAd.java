// Stand-in for the GroMore mediation SDK's GMInterstitialFullAd, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.base.TTLoadBase;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

/** A full-screen interstitial: shown, it plays show then closed. */
public class GMInterstitialFullAd extends TTLoadBase {
    private static final int AD_TYPE_INTERSTITIAL_FULL = 10;

    private GMInterstitialFullAdListener listener;

    public GMInterstitialFullAd(Activity activity, String adUnitId) {
        super(adUnitId, AD_TYPE_INTERSTITIAL_FULL);
    }

    public void setAdInterstitialFullListener(GMInterstitialFullAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotInterstitialFull adSlot, final GMInterstitialFullAdLoadCallback callback) {
        startLoad(new LoadOutcome() {
            @Override
            public void onLoaded() {
                if (callback != null) {
                    callback.onInterstitialFullAdLoad();
                }
            }

            @Override
            public void onCached() {
                if (callback != null) {
                    callback.onInterstitialFullCached();
                }
            }

            @Override
            public void onFailed(AdError error) {
                if (callback != null) {
                    callback.onInterstitialFullLoadFail(error);
                }
            }
        });
    }

    /**
     * The activity is ignored and nothing is drawn. In the SDK these events follow what the viewer
     * does, but here, once beginShow passes, show and then closed are posted at once, and no
     * click, video or reward event is ever sent.
     */
    public void showAd(Activity activity) {
        final GMInterstitialFullAdListener l = listener;
        if (!beginShow()) {
            if (l != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        l.onInterstitialFullShowFail(notReadyError());
                    }
                });
            }
            return;
        }
        if (l == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                l.onInterstitialFullShow();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                l.onInterstitialFullClosed();
            }
        });
    }
}
