package com.mellador.unionsdk.ad;

import com.mellador.unionsdk.model.Platform;

class RewardBidListener extends PositionBidListener {

    RewardBidListener(AdManager manager, AdLoadTask pending, long loadStart, long posId) {
        super(manager, pending, loadStart, posId);
    }

    @Override
    public void onPlatformResult(Platform bestPlatform) {
        manager.showRewardPlatform(bestPlatform, pending, loadStart, posId);
    }
}
