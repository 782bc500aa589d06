// Stand-in for the GroMore mediation SDK's TTLoadBase, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.base;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdLoadInfo;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The base of every ad class: one unit id, the load bookkeeping (what was filled, whether it is
 * still ready, what was shown, why a load failed) and the main-looper handler its callbacks go
 * through. The only network in this stand-in is "pangle"; it fills whenever the SDK was
 * initialised with a non-empty app id.
 */
public abstract class TTLoadBase {
    private static final String NETWORK_NAME = "pangle";
    private static final int NETWORK_ID = 1;
    private static final int REQ_BIDDING_TYPE = 1;
    private static final String PRE_ECPM = "100";
    private static final String LEVEL_TAG = "L1";

    private static final int ERR_NOT_INITIALISED = 40001;
    private static final int ERR_NO_APP_ID = 40002;
    private static final int ERR_NOT_READY = 40003;

    private final String adUnitId;
    private final int adType;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdLoadInfo> loadInfos = new ArrayList<>();
    private GMAdEcpmInfo filledAd;
    private GMAdEcpmInfo shownAd;
    private boolean ready;
    private boolean destroyed;

    /** What an ad class does with the answer to its load. */
    protected interface LoadOutcome {
        void onLoaded();

        void onCached();

        void onFailed(AdError error);
    }

    protected TTLoadBase(String adUnitId, int adType) {
        this.adUnitId = adUnitId;
        this.adType = adType;
    }

    /** Starts a load; the outcome is told on the main looper. */
    protected final void startLoad(final LoadOutcome outcome) {
        filledAd = null;
        ready = false;
        loadInfos.clear();
        post(new Runnable() {
            @Override
            public void run() {
                // No network is asked: the answer comes on the next main-looper turn from the app
                // id alone, with a fixed price and level, unlike the real SDK, which requests ads
                // from its networks.
                GMAdConfig config = GMMediationAdSdk.getAdConfig();
                String appId = config != null ? config.getAppId() : null;
                if (appId == null || appId.isEmpty()) {
                    int code = config == null ? ERR_NOT_INITIALISED : ERR_NO_APP_ID;
                    String message = config == null
                            ? "the mediation SDK was not initialised"
                            : "the mediation SDK was initialised without an app id";
                    loadInfos.add(new AdLoadInfo(NETWORK_NAME, null, adType, adUnitId, code, message));
                    outcome.onFailed(new AdError(code, message));
                    return;
                }
                filledAd = new GMAdEcpmInfo(NETWORK_ID, NETWORK_NAME, null, adUnitId, REQ_BIDDING_TYPE,
                        PRE_ECPM, LEVEL_TAG, null, UUID.randomUUID().toString());
                ready = true;
                outcome.onLoaded();
                post(new Runnable() {
                    @Override
                    public void run() {
                        outcome.onCached();
                    }
                });
            }
        });
    }

    /**
     * Takes the filled ad out of the cache to be shown. Returns false, changing nothing, when no
     * ad is ready.
     */
    protected final boolean beginShow() {
        if (!isReady()) {
            return false;
        }
        ready = false;
        shownAd = filledAd;
        return true;
    }

    /** The error a show of an ad that is not ready gets. */
    protected static AdError notReadyError() {
        return new AdError(ERR_NOT_READY, "the ad is not ready to show");
    }

    /** Runs the task on the main looper, unless this ad is destroyed before it runs. */
    protected final void post(final Runnable task) {
        if (destroyed) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    task.run();
                }
            }
        });
    }

    /** The ad shown last, or null before any show. */
    public GMAdEcpmInfo getShowEcpm() {
        return shownAd;
    }

    /** The filled ad that has not been shown yet, or an empty list. */
    public List<GMAdEcpmInfo> getCacheList() {
        List<GMAdEcpmInfo> list = new ArrayList<>();
        if (isReady()) {
            list.add(filledAd);
        }
        return list;
    }

    /** The ad the last load filled (shown or not), or null. */
    public GMAdEcpmInfo getBestEcpm() {
        return filledAd;
    }

    /** The ads of every price level that are waiting in the cache: here the same as the cache. */
    public List<GMAdEcpmInfo> getMultiBiddingEcpm() {
        return getCacheList();
    }

    /** Why the networks of the last load did not fill; empty after a fill. */
    public List<AdLoadInfo> getAdLoadInfoList() {
        return Collections.unmodifiableList(new ArrayList<>(loadInfos));
    }

    public boolean isReady() {
        return ready && !destroyed && filledAd != null;
    }

    /** Drops the filled ad; callbacks still pending never fire, and later loads never answer. */
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        filledAd = null;
        ready = false;
    }
}
