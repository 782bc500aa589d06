package com.mellador.unionsdk.ad;

import com.mellador.unionsdk.model.Platform;

/**
 * Shows the platform that the position's BidLoader hands back.
 */
class InterstitialBidListener implements BidLoader.ResultListener {
    private final AdManager manager;
    private final AdLoadTask pending;
    private final long loadStart;
    private final long posId;

    InterstitialBidListener(AdManager manager, AdLoadTask pending, long loadStart, long posId) {
        this.manager = manager;
        this.pending = pending;
        this.loadStart = loadStart;
        this.posId = posId;
    }

    @Override
    public void onPlatformResult(Platform bestPlatform) {
        manager.showInterstitialPlatform(bestPlatform, pending, loadStart, posId);
    }
}
