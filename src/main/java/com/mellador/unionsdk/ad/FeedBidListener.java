package com.mellador.unionsdk.ad;

import com.mellador.unionsdk.model.Platform;

class FeedBidListener extends PositionBidListener {
    private final int width;
    private final int height;

    FeedBidListener(AdManager manager, int width, int height, AdLoadTask pending, long loadStart, long posId) {
        super(manager, pending, loadStart, posId);
        this.width = width;
        this.height = height;
    }

    @Override
    public void onPlatformResult(Platform bestPlatform) {
        manager.showFeedPlatform(bestPlatform, width, height, pending, loadStart, posId);
    }
}
