package com.mellador.unionsdk.ad;

/**
 * A BidLoader.ResultListener that shows the platform it is handed for one request of one
 * position, through the matching show method of AdManager.
 */
abstract class PositionBidListener implements BidLoader.ResultListener {
    protected final AdManager manager;
    protected final AdLoadTask pending;
    protected final long loadStart;
    protected final long posId;

    PositionBidListener(AdManager manager, AdLoadTask pending, long loadStart, long posId) {
        this.manager = manager;
        this.pending = pending;
        this.loadStart = loadStart;
        this.posId = posId;
    }
}
