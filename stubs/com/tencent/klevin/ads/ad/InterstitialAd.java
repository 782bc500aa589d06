/*
 * Stand-in for the Klevin ad SDK's InterstitialAd (com.tencent.klevin.ads.ad). The Klevin SDK is not
 * served by any public package registry, so this small working substitute was written for this
 * project from its only caller, KleinPlatform. It shows nothing on screen: show() plays the callbacks
 * a real interstitial would give, in order, on the main looper.
 */
package com.tencent.klevin.ads.ad;

/** An interstitial ad, obtained from {@link #load}. */
public class InterstitialAd {

    private final long posId;
    private volatile InterstitialAdListener listener;
    private boolean shown;

    private InterstitialAd(long posId) {
        this.posId = posId;
    }

    /**
     * Loads one ad for the request's posId. After a successful KlevinManager.init and with a positive
     * posId the listener gets onAdLoaded(ad); otherwise onAdLoadError. Answers arrive on the main
     * looper.
     */
    public static void load(InterstitialAdRequest request, final InterstitialAdLoadListener listener) {
        final long posId = request != null ? request.getPosId() : 0;
        final int errorCode = AdSupport.refusalCode(posId);
        final InterstitialAd ad = errorCode == 0 ? new InterstitialAd(posId) : null;
        if (listener == null) {
            return;
        }
        AdSupport.post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    listener.onAdLoadError(errorCode, AdSupport.refusalMessage(errorCode, posId));
                } else {
                    listener.onAdLoaded(ad);
                }
            }
        });
    }

    public long getPosId() {
        return posId;
    }

    /** The listener that the callbacks of {@link #show} go to. */
    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Plays the ad: onAdShow then onAdClosed, each posted in turn to the main looper and given to the
     * listener set at that moment. A second show() gives onAdError instead.
     */
    public void show() {
        final boolean again;
        synchronized (this) {
            again = shown;
            shown = true;
        }
        if (again) {
            AdSupport.post(new Runnable() {
                @Override
                public void run() {
                    InterstitialAdListener l = listener;
                    if (l != null) {
                        l.onAdError(AdSupport.ERROR_ALREADY_SHOWN, "ad has already been shown");
                    }
                }
            });
            return;
        }
        AdSupport.post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdListener l = listener;
                if (l != null) {
                    l.onAdShow();
                }
            }
        });
        AdSupport.post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdListener l = listener;
                if (l != null) {
                    l.onAdClosed();
                }
            }
        });
    }

    /** Answer to {@link #load}. */
    public interface InterstitialAdLoadListener {
        void onAdLoadError(int errCode, String errMsg);

        void onAdLoaded(InterstitialAd interstitialAd);
    }

    /** Callbacks of {@link #show}. onAdClick is never called by this stand-in. */
    public interface InterstitialAdListener {
        void onAdError(int errCode, String errMsg);

        void onAdShow();

        void onAdClick();

        void onAdClosed();
    }
}
