package com.mellador.unionsdk.ad;

import com.mellador.unionsdk.model.Platform;

/**
 * Shows the platform that the position's BidLoader hands back.
 */
class SplashBidListener implements BidLoader.ResultListener {
    private final AdManager manager;
    private final AdLoadTask pending;
    private final long loadStart;
    private final long posId;

    SplashBidListener(AdManager manager, AdLoadTask pending, long loadStart, long posId) {
        this.manager = manager;
        this.pending = pending;
        this.loadStart = loadStart;
        this.posId = posId;
    }

    @Override
    public void onPlatformResult(Platform bestPlatform) {
        manager.showSplashPlatform(bestPlatform, pending, loadStart, posId);
    }
}
