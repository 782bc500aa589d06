// Stand-in for the GroMore mediation SDK's GMSplashAdListener, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2.ad.splash;

import com.bytedance.msdk.api.AdError;

/** Told what happens while a splash is shown. */
public interface GMSplashAdListener {
    void onAdShow();

    void onAdShowFail(AdError adError);

    void onAdClicked();

    void onAdDismiss();

    void onAdSkip();
}
