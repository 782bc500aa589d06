// Stand-in for the GroMore mediation SDK's GMBannerAd, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2.ad.banner;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.base.TTLoadBase;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;

/**
 * A banner: once loaded, getBannerView() hands out a plain View, and the first hand-out counts
 * as the show (onAdShow is posted to the listener).
 */
public class GMBannerAd extends TTLoadBase {
    private static final int AD_TYPE_BANNER = 1;

    private final Activity activity;
    private GMBannerAdListener listener;
    private View bannerView;
    private boolean handedOut;

    public GMBannerAd(Activity activity, String adUnitId) {
        super(adUnitId, AD_TYPE_BANNER);
        this.activity = activity;
    }

    public void setAdBannerListener(GMBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotBanner adSlot, final GMBannerAdLoadCallback callback) {
        bannerView = null;
        handedOut = false;
        startLoad(new LoadOutcome() {
            @Override
            public void onLoaded() {
                Context context = activity != null ? activity : GMMediationAdSdk.getContext();
                if (context != null) {
                    // A blank View stands in for the banner, unlike the real SDK, which gives the
                    // network's ad view.
                    bannerView = new View(context);
                }
                if (callback != null) {
                    callback.onAdLoaded();
                }
            }

            @Override
            public void onCached() {
                // This callback type has no cached event.
            }

            @Override
            public void onFailed(AdError error) {
                if (callback != null) {
                    callback.onAdFailedToLoad(error);
                }
            }
        });
    }

    /** The loaded banner's view, or null while nothing is loaded. */
    public View getBannerView() {
        if (bannerView == null) {
            return null;
        }
        if (!handedOut) {
            handedOut = true;
            beginShow();
            final GMBannerAdListener l = listener;
            if (l != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        l.onAdShow();
                    }
                });
            }
        }
        return bannerView;
    }

    @Override
    public void destroy() {
        super.destroy();
        bannerView = null;
    }
}
