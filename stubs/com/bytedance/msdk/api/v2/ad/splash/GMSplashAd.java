// Stand-in for the GroMore mediation SDK's GMSplashAd, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.base.TTLoadBase;
import com.bytedance.msdk.api.v2.GMNetworkRequestInfo;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

/** A splash: shown into a container, it adds a plain View there, then plays show and dismiss. */
public class GMSplashAd extends TTLoadBase {
    private static final int AD_TYPE_SPLASH = 3;

    private GMSplashAdListener listener;
    private GMNetworkRequestInfo networkRequestInfo;

    public GMSplashAd(Activity activity, String adUnitId) {
        super(adUnitId, AD_TYPE_SPLASH);
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the splash. The fallback network request is kept with the ad; this stand-in's one
     * network answers the same way with or without it.
     */
    public void loadAd(GMAdSlotSplash adSlot, GMNetworkRequestInfo networkRequestInfo,
                       final GMSplashAdLoadCallback callback) {
        this.networkRequestInfo = networkRequestInfo;
        startLoad(new LoadOutcome() {
            @Override
            public void onLoaded() {
                if (callback != null) {
                    callback.onSplashAdLoadSuccess();
                }
            }

            @Override
            public void onCached() {
                // This callback type has no cached event.
            }

            @Override
            public void onFailed(AdError error) {
                if (callback != null) {
                    callback.onSplashAdLoadFail(error);
                }
            }
        });
    }

    public void showAd(ViewGroup container) {
        final GMSplashAdListener l = listener;
        if (container == null || !beginShow()) {
            if (l != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        l.onAdShowFail(notReadyError());
                    }
                });
            }
            return;
        }
        // A blank View stands in for the splash, and dismiss follows show at once, unlike the real
        // SDK, which renders the ad first.
        container.addView(new View(container.getContext()),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (l == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                l.onAdShow();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                l.onAdDismiss();
            }
        });
    }
}
