package com.mellador.unionsdk.callback;

import com.mellador.unionsdk.model.Platform;

/**
 * Answers of an adapter to a load or a bid of one platform.
 */
public interface BidCallback {
    void onBidResult(Platform platform, boolean success);

    void onBidFailed(Platform platform);

    void restartLoad();
}
