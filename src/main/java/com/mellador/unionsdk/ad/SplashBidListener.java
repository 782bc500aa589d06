package com.mellador.unionsdk.ad;

import com.mellador.unionsdk.model.Platform;

class SplashBidListener extends PositionBidListener {

    SplashBidListener(AdManager manager, AdLoadTask pending, long loadStart, long posId) {
        super(manager, pending, loadStart, posId);
    }

    @Override
    public void onPlatformResult(Platform bestPlatform) {
        manager.showSplashPlatform(bestPlatform, pending, loadStart, posId);
    }
}
