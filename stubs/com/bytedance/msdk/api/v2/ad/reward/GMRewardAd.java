// Stand-in for the GroMore mediation SDK's GMRewardAd, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.base.TTLoadBase;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

/** A reward video: shown, it plays show, reward verify, video complete and closed. */
public class GMRewardAd extends TTLoadBase {
    private static final int AD_TYPE_REWARD_VIDEO = 7;

    private GMRewardedAdListener listener;
    private GMRewardedAdListener playAgainListener;
    private GMAdSlotRewardVideo adSlot;

    public GMRewardAd(Activity activity, String adUnitId) {
        super(adUnitId, AD_TYPE_REWARD_VIDEO);
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    /** Kept for a replay of the video, which this stand-in never offers. */
    public void setRewardPlayAgainListener(GMRewardedAdListener listener) {
        this.playAgainListener = listener;
    }

    public void loadAd(GMAdSlotRewardVideo adSlot, final GMRewardedAdLoadCallback callback) {
        this.adSlot = adSlot;
        startLoad(new LoadOutcome() {
            @Override
            public void onLoaded() {
                if (callback != null) {
                    callback.onRewardVideoAdLoad();
                }
            }

            @Override
            public void onCached() {
                if (callback != null) {
                    callback.onRewardVideoCached();
                }
            }

            @Override
            public void onFailed(AdError error) {
                if (callback != null) {
                    callback.onRewardVideoLoadFail(error);
                }
            }
        });
    }

    /**
     * The activity is ignored and no video plays. In the SDK, reward and completion come only as
     * the viewer watches, but here, once beginShow passes, show, a reward always marked verified
     * (the slot's amount and name, or 0 and null without a slot), complete and closed are posted
     * at once, in that order.
     */
    public void showRewardAd(Activity activity) {
        final GMRewardedAdListener l = listener;
        if (!beginShow()) {
            if (l != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        l.onRewardedAdShowFail(notReadyError());
                    }
                });
            }
            return;
        }
        if (l == null) {
            return;
        }
        final RewardItem reward = adSlot != null
                ? new RewardItem(true, adSlot.getRewardAmount(), adSlot.getRewardName())
                : new RewardItem(true, 0, null);
        post(new Runnable() {
            @Override
            public void run() {
                l.onRewardedAdShow();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                l.onRewardVerify(reward);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                l.onVideoComplete();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                l.onRewardedAdClosed();
            }
        });
    }
}
