package com.mellador.unionsdk.ad;

import com.mellador.unionsdk.utils.EventTracker;

/**
 * A request of the game for one position, posted by AdManager as the request's timeout: it runs
 * unless a show removes it first.
 */
public class AdLoadTask implements Runnable {
    protected final String placement;
    volatile boolean loading;

    public AdLoadTask(String placement) {
        this.placement = placement;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void run() {
        onTimeout();
    }

    public void onTimeout() {
        loading = false;
        new EventTracker("ad_timeout").put("Placement", placement).put("video", String.valueOf(isVideo())).build().send();
    }

    protected boolean isVideo() {
        return true;
    }
}
