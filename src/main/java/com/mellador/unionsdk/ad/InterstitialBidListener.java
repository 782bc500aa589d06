package com.mellador.unionsdk.ad;

import com.mellador.unionsdk.model.Platform;

class InterstitialBidListener extends PositionBidListener {

    InterstitialBidListener(AdManager manager, AdLoadTask pending, long loadStart, long posId) {
        super(manager, pending, loadStart, posId);
    }

    @Override
    public void onPlatformResult(Platform bestPlatform) {
        manager.showInterstitialPlatform(bestPlatform, pending, loadStart, posId);
    }
}
