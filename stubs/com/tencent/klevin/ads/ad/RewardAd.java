/*
 * Stand-in for the Klevin ad SDK's RewardAd (com.tencent.klevin.ads.ad). The Klevin SDK is not served
 * by any public package registry, so this small working substitute was written for this project from
 * its only caller, KleinPlatform. It shows nothing on screen: show() plays the callbacks a real
 * rewarded video would give, in order, on the main looper.
 */
package com.tencent.klevin.ads.ad;

/** A rewarded video ad, obtained from {@link #load}. */
public class RewardAd {

    private final long posId;
    private final boolean autoMute;
    private volatile RewardAdListener listener;
    private boolean shown;

    private RewardAd(long posId, boolean autoMute) {
        this.posId = posId;
        this.autoMute = autoMute;
    }

    /**
     * Loads one ad for the request's posId. After a successful KlevinManager.init and with a positive
     * posId the listener gets onAdLoaded(ad) then onVideoPrepared(ad); otherwise onAdLoadError.
     * Answers arrive on the main looper.
     */
    public static void load(RewardAdRequest request, final RewardAdLoadListener listener) {
        final long posId = request != null ? request.getPosId() : 0;
        final int errorCode = AdSupport.refusalCode(posId);
        final RewardAd ad = errorCode == 0 ? new RewardAd(posId, request.isAutoMute()) : null;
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
                    listener.onVideoPrepared(ad);
                }
            }
        });
    }

    public long getPosId() {
        return posId;
    }

    public boolean isAutoMute() {
        return autoMute;
    }

    /** The listener that the callbacks of {@link #show} go to. */
    public void setListener(RewardAdListener listener) {
        this.listener = listener;
    }

    /**
     * Plays the ad: onAdShow, onVideoComplete, onReward, onAdClosed, each posted in turn to the main
     * looper and given to the listener set at that moment. A second show() gives onAdError instead.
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
                    RewardAdListener l = listener;
                    if (l != null) {
                        l.onAdError(AdSupport.ERROR_ALREADY_SHOWN, "ad has already been shown");
                    }
                }
            });
            return;
        }
        for (int i = 0; i < 4; i++) {
            final int step = i;
            AdSupport.post(new Runnable() {
                @Override
                public void run() {
                    RewardAdListener l = listener;
                    if (l == null) {
                        return;
                    }
                    switch (step) {
                        case 0:
                            l.onAdShow();
                            break;
                        case 1:
                            l.onVideoComplete();
                            break;
                        case 2:
                            l.onReward();
                            break;
                        default:
                            l.onAdClosed();
                            break;
                    }
                }
            });
        }
    }

    /** Answer to {@link #load}. */
    public interface RewardAdLoadListener {
        void onAdLoadError(int errCode, String errMsg);

        void onVideoPrepared(RewardAd rewardAd);

        void onAdLoaded(RewardAd rewardAd);
    }

    /** Callbacks of {@link #show}. onAdSkip and onAdClick are never called by this stand-in. */
    public interface RewardAdListener {
        void onVideoComplete();

        void onAdSkip();

        void onReward();

        void onAdError(int errCode, String errMsg);

        void onAdShow();

        void onAdClick();

        void onAdClosed();
    }
}
