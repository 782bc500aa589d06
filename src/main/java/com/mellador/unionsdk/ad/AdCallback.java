package com.mellador.unionsdk.ad;

import android.os.SystemClock;

import com.mellador.unionsdk.callback.AdListener;
import com.mellador.unionsdk.utils.EventTracker;

/**
 * The show callback AdManager hands to an adapter for one request. The adapter's listener calls
 * map onto it: loaded (the ad is on screen) is onShow, fill (an error) is onFail, show (the ad is
 * closed) is onFinish.
 */
abstract class AdCallback implements AdListener {
    protected final String placement;
    protected final long loadStart;

    AdCallback(String placement, long loadStart) {
        this.placement = placement;
        this.loadStart = loadStart;
    }

    public void onRequest() {
        new EventTracker("ad_show_request").put("Placement", placement).build().send();
    }

    public void onShow(String tag, String message) {
        new EventTracker("ad_show").put("Placement", placement).put("ID", tag + "_" + message)
                .duration(SystemClock.uptimeMillis() - loadStart).build().send();
    }

    public void onFail(String tag, String message) {
        new EventTracker("ad_show_fail").put("Placement", placement).put("ID", tag + "_" + message).build().send();
    }

    public abstract void onLoad(String tag, String message);

    public void onFinish() {
    }

    @Override
    public void onAdLoaded(String posId, String platformName) {
        onShow(posId, platformName);
    }

    @Override
    public void onAdFill(String posId, String platformName) {
        onFail(posId, platformName);
    }

    @Override
    public void onAdShow(String posId, String platformName) {
        onFinish();
    }
}
