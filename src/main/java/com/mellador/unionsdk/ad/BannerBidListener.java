package com.mellador.unionsdk.ad;

import com.mellador.unionsdk.model.Platform;

class BannerBidListener extends PositionBidListener {

    BannerBidListener(AdManager manager, AdLoadTask pending, long loadStart, long posId) {
        super(manager, pending, loadStart, posId);
    }

    @Override
    public void onPlatformResult(Platform bestPlatform) {
        manager.showBannerPlatform(bestPlatform, pending, loadStart, posId);
    }
}
