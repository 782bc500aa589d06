package com.mellador.unionsdk.callback;

import com.mellador.unionsdk.ad.GameConfigLoader.AdType;
import com.mellador.unionsdk.model.AdModel;
import com.mellador.unionsdk.model.Platform;

import java.util.HashMap;
import java.util.List;

/**
 * What AdManager asks of a network adapter.
 */
public interface AdCallback {
    boolean isAdTypeSupported(AdType adType);

    void onPlatformChanged(AdType adType, Platform platform);

    void requestBid(AdType adType, Platform platform, BidCallback callback);

    void closeAd(AdType adType);

    void hideBanner();

    void hideFeed();

    void removeAdViews();

    void showBanner(AdListener listener, String posId, String adType);

    void showRewardVideo(AdListener listener, String posId, String adType);

    void showSplash(AdListener listener, String posId, String adType);

    void showInterstitial(AdListener listener, String posId, String adType);

    void showFeed(AdListener listener, String posId, int adW, int adH, String adType);

    void updateVideoReady(String posId, String adType, boolean isVideoReady);

    void notifyVideoReady(String posId, String adType, boolean isVideoReady);

    void loadAd(Platform platform, BidCallback callback, int id, AdType adType);

    int getCachedCount(String posId, AdType adType);

    HashMap<String, List<AdModel>> getCache(int videoType);
}
