/*
 * Connects one ad network SDK to AdBase for reward video and interstitial ads. init starts the SDK
 * with the configured app id. The load methods request one ad for a platform position and time the
 * request. On fill they record the event, cache the ad through AdBase with its order and bidding
 * price, then report to the BidCallback. The show methods take a cached ad for the position,
 * attach a listener and show it. The listener forwards impressions, clicks, rewards, errors and
 * closing to AdBase's report and dispatch methods and to Utils.notifyEvent.
 */
package com.mellador.unionsdk.ad;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAdRequest;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.RewardAdRequest;
import com.tencent.klevin.listener.InitializationListener;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.ad.GameConfigLoader.AdType;
import com.mellador.unionsdk.callback.AdListener;
import com.mellador.unionsdk.callback.BidCallback;
import com.mellador.unionsdk.model.AdModel;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.EventName;
import com.mellador.unionsdk.utils.EventTracker;
import com.mellador.unionsdk.utils.LogUtil;
import com.mellador.unionsdk.utils.Utils;

public class KleinPlatform extends AdBase {

    private static final String KLEIN_TAG = "Klein";

    @Override
    public void init() {
        // With no configured app id the SDK is not started. Initialization results below are
        // ignored, so load calls do not wait for onSuccess.
        String appId = UnionSdkUtils.getInstance().getConfig().klein.appId;
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        KlevinConfig.Builder builder = new KlevinConfig.Builder()
                .appId(appId)
                .debugMode(false)
                .directDownloadNetworkType(31);

        KlevinManager.init(Utils.getContext(), builder.build(), new InitializationListener() {
            @Override
            public void onIdentifier(boolean hasImei, String subPackageName) {

            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int errorCode, String msg) {

            }
        });
    }

    @Override
    public void loadRewardVideoAd(final Platform platform, final BidCallback callback, final int order) {
        // uptimeMillis is monotonic, so a wall-clock change cannot skew the request duration.
        // Example: start at 12000, reply at 12850, giving a duration of 850 ms.
        final long startTime = SystemClock.uptimeMillis();

        // An unparsable or zero posId leaves posId at 0. No request is made and the load fails
        // through the callback.
        long posId = 0;
        try {
            posId = Long.parseLong(platform.posId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (posId != 0) {
            // One ad per request, muted when played.
            RewardAdRequest.Builder builder = new RewardAdRequest.Builder();
            builder.autoMute(true).setPosId(posId);
            builder.setAdCount(1);

            RewardAd.load(builder.build(), new RewardAd.RewardAdLoadListener() {
                @Override
                public void onAdLoadError(int errCode, String errMsg) {
                    // Failure path: timing event, error report with the code and message, then
                    // onBidFailed with the same platform.
                    new EventTracker("ad_click_request_time").put("ID", platform.posName).duration(SystemClock.uptimeMillis() - startTime).build().send();
                    reportError(errCode, errMsg, platform.posName);
                    if (callback != null) {
                        callback.onBidFailed(platform);
                    }
                }

                @Override
                public void onVideoPrepared(RewardAd rewardAd) {

                }

                @Override
                public void onAdLoaded(RewardAd rewardAd) {
                    // Timing and fill events come first. The ad is cached under platform.posId
                    // with its order and bidding price before the callback runs, so it is already
                    // cached when onBidResult is called.
                    new EventTracker("ad_click_request_time").put("ID", platform.posName).duration(SystemClock.uptimeMillis() - startTime).build().send();
                    reportEvent(platform.posName, fillEvent);
                    logFill(platform.posId, AdType.rewardVideo);
                    addRewardVideoAd(platform.posId, rewardAd, order, platform.biddingPrice);
                    if (callback != null) {
                        callback.onBidResult(platform, false);
                    }
                }
            });
        } else if (callback != null) {
            callback.onBidFailed(platform);
        }
    }

    /**
     * No banner loading on this platform; the callback is never called.
     */
    @Override
    protected void loadBannerAd(Platform platform, BidCallback callback, final int order) {

    }

    @Override
    public void loadInterstitialAd(final Platform platform, final BidCallback callback, final int order) {
        final long startTime = SystemClock.uptimeMillis();

        // A posId that is not a number fails the bid at once, before any request or timing event.
        long posId;
        try {
            posId = Long.parseLong(platform.posId);
        } catch (NumberFormatException e) {
            if (callback != null) {
                callback.onBidFailed(platform);
            }
            return;
        }
        InterstitialAdRequest.Builder builder = new InterstitialAdRequest.Builder();
        builder.setAdCount(1).setPosId(posId);
        InterstitialAd.load(builder.build(), new InterstitialAd.InterstitialAdLoadListener() {
            @Override
            public void onAdLoadError(int errCode, String errMsg) {
                new EventTracker("ad_click_request_time").put("ID", platform.posName).duration(SystemClock.uptimeMillis() - startTime).build().send();
                reportError(errCode, errMsg, platform.posName);
                if (callback != null) {
                    callback.onBidFailed(platform);
                }
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                new EventTracker("ad_click_request_time").put("ID", platform.posName).duration(SystemClock.uptimeMillis() - startTime).build().send();
                reportEvent(platform.posName, fillEvent);
                logFill(platform.posId, AdType.interstitial);
                addInterstitialAd(platform.posId, interstitialAd, order, platform.biddingPrice);
                if (callback != null) {
                    callback.onBidResult(platform, false);
                }
            }
        });
    }

    /**
     * Events passed here are ignored.
     */
    @Override
    public void handleEvent(String posId, String reason) {

    }

    /**
     * Feed and splash loaders are empty; their callbacks are never called.
     */
    @Override
    protected void loadFeedAd(Platform platform, float width, float height, BidCallback callback, int order) {

    }

    @Override
    protected void loadSplashAd(Platform platform, BidCallback callback, final int order) {

    }

    @Override
    protected void showInterstitialAd(final AdListener adListener, final String posId, final String adKey) {
        // Takes the cached ad for posId. With none it returns without any dispatch, while
        // showRewardVideoAd calls dispatchFill in that case.
        AdModel model = pollInterstitialAd(posId);
        InterstitialAd interstitialAd = model == null ? null : (InterstitialAd) model.thirdPartAd;
        if (interstitialAd == null) {
            return;
        }
        // The listener is attached before show() so callbacks from this showing reach it. An error
        // calls dispatchFill, the shown callback calls dispatchLoaded and closing calls
        // dispatchShow, each with the ad type, posId and adKey.
        interstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {
            @Override
            public void onAdError(int errCode, String errMsg) {
                reportError(errCode, errMsg, adKey);
                dispatchFill(AdType.interstitial, posId, adKey);
            }

            @Override
            public void onAdShow() {
                reportAdEvent(AdType.interstitial, adKey, impressionEvent);
                logImpression(posId, AdType.interstitial);
                dispatchLoaded(AdType.interstitial, posId, adKey);
                Utils.notifyEvent(EventName.INTERSTITIAL_SHOW);
            }

            @Override
            public void onAdClick() {
                reportUniqueEvent(AdType.interstitial, "klein_ad_click", adKey);
                logClick(posId, AdType.interstitial);
            }

            @Override
            public void onAdClosed() {
                Utils.notifyEvent(EventName.INTERSTITIAL_CLOSE);
                dispatchShow(AdType.interstitial, posId, adKey);
            }
        });
        // Sent before show(), so it counts every show attempt, including those that end in
        // onAdError.
        new EventTracker("klein_ad_show").put("ID", adKey).build().send();

        interstitialAd.show();
    }

    @Override
    protected void showRewardVideoAd(final AdListener adListener, final String posId, final String adKey) {
        AdModel model = pollRewardVideoAd(posId);
        RewardAd ad = model == null ? null : (RewardAd) model.thirdPartAd;
        // With no cached ad, dispatchFill is still called so the caller gets a result.
        if (ad != null) {
            new EventTracker("klein_ad_show").put("ID", adKey).build().send();

            ad.setListener(new RewardAd.RewardAdListener() {
                @Override
                public void onVideoComplete() {

                }

                @Override
                public void onAdSkip() {

                }

                @Override
                public void onReward() {
                    // Only onReward sends the reward event and REWARD_VERIFY; completion and skip
                    // are ignored.
                    new EventTracker("klein_ad_reward_done").put("ID", adKey).build().send();
                    Utils.notifyEvent(EventName.REWARD_VERIFY);
                }

                @Override
                public void onAdError(int errCode, String errMsg) {
                    reportError(errCode, errMsg, adKey);
                    dispatchFill(AdType.rewardVideo, posId, adKey);
                }

                @Override
                public void onAdShow() {
                    reportAdEvent(AdType.rewardVideo, adKey, impressionEvent);
                    logImpression(posId, AdType.rewardVideo);
                    dispatchLoaded(AdType.rewardVideo, posId, adKey);
                    Utils.notifyEvent(EventName.REWARD_SHOW);
                }

                @Override
                public void onAdClick() {
                    reportUniqueEvent(AdType.rewardVideo, "klein_ad_click", adKey);
                    logClick(posId, AdType.rewardVideo);
                }

                @Override
                public void onAdClosed() {
                    Utils.notifyEvent(EventName.REWARD_CLOSE);
                    dispatchShow(AdType.rewardVideo, posId, adKey);
                }
            });
            ad.show();
        } else {
            dispatchFill(AdType.rewardVideo, posId, adKey);
        }
    }

    @Override
    protected AdType[] getAdTypes() {
        // Only these two types have working loaders on this platform.
        return new AdType[]{AdType.rewardVideo, AdType.interstitial};
    }

    @Override
    public void reportError(int code, String msg, String posName) {
        LogUtil.log(KLEIN_TAG, code + "_" + msg + "_" + posName);
        new EventTracker("klein_ad_error").put("ID", posName + "_" + code + "_" + msg).build().send();
    }

    @Override
    protected String getPlatformName() {
        return KLEIN;
    }
}
