package com.mellador.unionsdk.ad;

import com.mellador.unionsdk.callback.BidCallback;
import com.mellador.unionsdk.callback.AdListener;
import com.mellador.unionsdk.model.Platform;

/**
 * A network that the AdPlatform enum names but that this SDK holds no code for: it supports no ad
 * type, so AdManager never lists it for a position.
 */
abstract class UnservedPlatform extends AdBase {

    @Override
    protected void loadSplashAd(Platform platform, BidCallback callback, int index) {
    }

    @Override
    protected void loadRewardVideoAd(Platform platform, BidCallback callback, int index) {
    }

    @Override
    protected void loadInterstitialAd(Platform platform, BidCallback callback, int index) {
    }

    @Override
    protected void loadFeedAd(Platform platform, float feedWidth, float feedHeight, BidCallback callback, int index) {
    }

    @Override
    protected void loadBannerAd(Platform platform, BidCallback callback, int index) {
    }

    @Override
    protected void showInterstitialAd(AdListener listener, String posId, String adType) {
    }

    @Override
    protected void showRewardVideoAd(AdListener listener, String posId, String adType) {
    }

    @Override
    protected GameConfigLoader.AdType[] getAdTypes() {
        return new GameConfigLoader.AdType[0];
    }
}
