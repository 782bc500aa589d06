// Stand-in for the GroMore mediation SDK's GMFullVideoAd, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2.ad.fullvideo;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.base.TTLoadBase;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;

/** A full-screen video: shown, it plays show, reward verify, video complete and closed. */
public class GMFullVideoAd extends TTLoadBase {
    private static final int AD_TYPE_FULL_VIDEO = 8;

    private GMFullVideoAdListener listener;
    private GMAdSlotFullVideo adSlot;

    public GMFullVideoAd(Activity activity, String adUnitId) {
        super(adUnitId, AD_TYPE_FULL_VIDEO);
    }

    public void setFullVideoAdListener(GMFullVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotFullVideo adSlot, final GMFullVideoAdLoadCallback callback) {
        this.adSlot = adSlot;
        startLoad(new LoadOutcome() {
            @Override
            public void onLoaded() {
                if (callback != null) {
                    callback.onFullVideoAdLoad();
                }
            }

            @Override
            public void onCached() {
                if (callback != null) {
                    callback.onFullVideoCached();
                }
            }

            @Override
            public void onFailed(AdError error) {
                if (callback != null) {
                    callback.onFullVideoLoadFail(error);
                }
            }
        });
    }

    /**
     * The activity is ignored and no video is drawn. In the SDK these events follow what the
     * viewer does, but here, once beginShow passes, show, a reward always marked verified (the
     * slot's amount and name, or 0 and null without a slot), complete and closed are posted at
     * once, in that order.
     */
    public void showFullAd(Activity activity) {
        final GMFullVideoAdListener l = listener;
        if (!beginShow()) {
            if (l != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        l.onFullVideoAdShowFail(notReadyError());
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
                l.onFullVideoAdShow();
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
                l.onFullVideoAdClosed();
            }
        });
    }
}
