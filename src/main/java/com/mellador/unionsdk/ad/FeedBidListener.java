package com.mellador.unionsdk.ad;

import com.mellador.unionsdk.model.Platform;

/**
 * Shows the platform that the feed position's BidLoader hands back, at the requested size.
 */
class FeedBidListener implements BidLoader.ResultListener {
    private final AdManager manager;
    private final int width;
    private final int height;
    private final AdLoadTask pending;
    private final long loadStart;
    private final long posId;

    FeedBidListener(AdManager manager, int width, int height, AdLoadTask pending, long loadStart, long posId) {
        this.manager = manager;
        this.width = width;
        this.height = height;
        this.pending = pending;
        this.loadStart = loadStart;
        this.posId = posId;
    }

    @Override
    public void onPlatformResult(Platform bestPlatform) {
        manager.showFeedPlatform(bestPlatform, width, height, pending, loadStart, posId);
    }
}
