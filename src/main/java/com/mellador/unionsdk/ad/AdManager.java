/*
 * Coordinates ad requests for reward video, interstitial, splash, banner and feed positions across
 * one adapter per ad platform. init() must run first: it starts the background handler thread,
 * creates the adapters and builds per-type platform lists from the SDK config. initialize() then
 * loads the game's positions, their tiered platform lists and one BidLoader per position. Each
 * show call registers one timeout task per position id and asks selectPlatform for a platform with
 * cached inventory; when none is found the position's BidLoader is started instead. The AdCallback
 * built for each show cancels the timeout and clears the pending entry on success, and on failure
 * retries or reports a failure event.
 */
package com.mellador.unionsdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.ad.GameConfigLoader.AdPlatform;
import com.mellador.unionsdk.ad.GameConfigLoader.AdType;
import com.mellador.unionsdk.callback.BidCallback;
import com.mellador.unionsdk.model.AdModel;
import com.mellador.unionsdk.model.Config;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.Plan;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.model.PosInfo;
import com.mellador.unionsdk.utils.AdFocusHelper;
import com.mellador.unionsdk.utils.EventName;
import com.mellador.unionsdk.utils.LogUtil;
import com.mellador.unionsdk.utils.Utils;
import com.mellador.unionsdk.utils.EventBuilder;
import com.mellador.unionsdk.utils.EventTracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdManager {

    private static String TAG = GameConfigLoader.class.getName();

    /**
     * Holder-class singleton: the JVM creates the instance the first time getInstance() touches
     * InstanceHolder, and class initialisation is thread-safe.
     */
    private static final class InstanceHolder {
        private static final AdManager instance = new AdManager();
    }

    public static AdManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Plain Handler bound to the looper passed in; init() binds it to the ad HandlerThread, so
     * timeout tasks posted to it run on that thread.
     */
    class AdHandler extends Handler {
        public AdHandler(Looper looper) {
            super(looper);
        }
    }

    private Game game;
    /**
     * Timeout for reward video, interstitial, splash and feed requests; banners use
     * LONG_TIMEOUT_MS.
     */
    public static final long SHORT_TIMEOUT_MS = 4_000L;
    public static final long LONG_TIMEOUT_MS = 10_000L;
    private String sdkName;
    private AdHandler showHandler;

    private AdManager() {
    }

    /**
     * One slot per AdPlatform constant, filled in enum order by init(); a slot stays null when the
     * factory returns null, so every reader skips nulls.
     */
    private List<Plan> plans;
    private AdBase[] adapters = new AdBase[GameConfigLoader.AdPlatform.values().length];
    /**
     * Only positions that have at least one platform tier; they also carry the per-position
     * failCount used to cap retries.
     */
    private HashMap<Long, Game.PosInfo> posInfoMap = new HashMap<>();
    /**
     * One BidLoader per configured position id, built by initialize() and restarted after a show
     * or a hide so the cache refills.
     */
    private HashMap<Long, BidLoader> posCacheMap = new HashMap<>();
    private HashMap<AdType, AdPlatform[]> channelsByPlacement = new HashMap<>();
    private HashMap<AdType, Integer> placementCounts = new HashMap<>();
    private HashMap<AdType, List<Platform>> platformsByPlacement = new HashMap<>();
    /**
     * Concurrent because timeout tasks remove entries on the handler thread while the show and
     * callback paths touch the map from other threads.
     */
    private Map<Long, AdLoadTask> pendingRequests = new ConcurrentHashMap<>();
    private boolean noAd;
    /**
     * Set by showBanner() and cleared by onBannerHidden(); nothing else in this class reads it.
     */
    boolean bannerRequested = false;

    public boolean isNoAd() {
        return noAd;
    }

    /**
     * Calls init() on every adapter that the factory created; must follow init(), which fills the
     * array.
     */
    public void initAdapters() {
        if (null == adapters || adapters.length <= 0) {
            return;
        }
        for (AdBase adapter : adapters) {
            if (adapter != null) {
                adapter.init();
            }
        }
    }


    /**
     * Forwards pause to each created adapter; empty slots are skipped.
     */
    public void pauseAdapters() {
        for (AdBase adapter : adapters) {
            if (adapter != null) {
                adapter.pause();
            }
        }
    }

    /**
     * Requests a feed ad with width and height of zero, passed unchanged to the adapter.
     */
    public void loadAdPlacement(long posId) {
        showFeed(posId, 0, 0);
    }


    /**
     * Creates a BidLoader for every position, including those initialize() left out of posInfoMap
     * because they have no tiers.
     */
    private void buildPosCaches() {
        for (Game.PosInfo info : game.posInfo) {
            BidLoader loader = new BidLoader(info.getPosType(), info);
            posCacheMap.put(info.id, loader);
        }
    }

    /**
     * For each ad type, keeps the platforms, in enum order, whose adapter exists, supports that
     * type and has a config entry with both a non-empty posId and posName. Each type always gets
     * an entry, an empty array and list when nothing qualifies.
     */
    private void buildPlatformMaps() {
        for (AdType adType : AdType.values()) {
            List<Platform> platforms = new ArrayList<>();
            List<AdPlatform> adPlatforms = new ArrayList<>();
            for (AdPlatform adPlatform : AdPlatform.values()) {
                AdBase adapter = getAdapter(adPlatform);
                if (adapter != null && adapter.isAdTypeSupported(adType)) {

                    PosInfo posInfo = getPosInfo(adType, adPlatform);
                    if (posInfo != null && !TextUtils.isEmpty(posInfo.posId) && !TextUtils.isEmpty(posInfo.posName))
                    {
                        platforms.add(new Platform(adPlatform.getType(), posInfo.posId, posInfo.posName));
                        adPlatforms.add(adPlatform);
                    }

                }
            }
            channelsByPlacement.put(adType, adPlatforms.toArray(new AdPlatform[adPlatforms.size()]));
            platformsByPlacement.put(adType, platforms);
        }

    }

    /**
     * Only showRewardVideo() checks this flag; the other show methods ignore it.
     */
    public void setNoAd(boolean noAd) {
        this.noAd = noAd;

    }

    /**
     * The handler thread is never quit here, so calling init() twice would start a second thread
     * and replace the adapters. buildPlatformMaps() needs the adapters, so it must run after the
     * loop.
     */
    public void init(){
        HandlerThread adThread = new HandlerThread(InstanceHolder.class.getName());
        adThread.start();
        //  初始化广告的Handler
        showHandler = new AdHandler(adThread.getLooper());
        AdapterFactory adapterFactory = new AdapterFactory();
        // Adapter slot i matches AdPlatform.values()[i], although getAdapter() finds adapters by
        // class rather than by index.
        for (int i = 0; i < AdPlatform.values().length; i++) {
            adapters[i] = adapterFactory.create(AdPlatform.values()[i]);
        }
        buildPlatformMaps();
    }

    /**
     * Reports REWARD_VIDEO_FAILED on timeout or final failure. A toast is shown instead when noAd
     * is set.
     */
    public void showRewardVideo(long posId){
        if (noAd){
            Toast.makeText(Utils.getContext(), "当前无广告", Toast.LENGTH_SHORT).show();
            return;
        }
        // There is at most one outstanding request per position id. A repeat call while one is
        // pending is dropped silently. The entry is removed on show, on final failure, on timeout
        // or, for banner and feed, on hide.
        if (pendingRequests.containsKey(posId)) {
            return;
        }
        // Focus is taken before loading, and released on show, on final failure and on timeout.
        AdFocusHelper.getInstance().setFocus(false);
        new EventTracker("ad_request_all").put("AdType", "激励视频").build().send();
        new EventBuilder("request_all", "广告触发").put("ad_t", AdBase.getTypeName(AdType.rewardVideo)).build().send();
        // The task's timeout override frees the position, releases focus and reports failure, so a
        // request that never gets a callback still ends.
        AdLoadTask pending = new AdLoadTask(getPlacementName(AdType.rewardVideo.getType())) {
            @Override
            public void onTimeout() {
                super.onTimeout();
                pendingRequests.remove(posId);
                AdFocusHelper.getInstance().release();
                Utils.notifyEvent(EventName.REWARD_VIDEO_FAILED);
            }
        };
        // The entry is stored before the request starts because a synchronous callback may remove
        // it right away.
        pendingRequests.put(posId, pending);
        showHandler.postDelayed(pending, SHORT_TIMEOUT_MS);
        // Resets the retry counter so each user-visible request gets its own budget of failed
        // attempts.
        if (posInfoMap != null && posInfoMap.containsKey(posId)) {
            posInfoMap.get(posId).failCount = 0;
        }
        // loadStart is measured in uptime milliseconds; the cache-check event reports its elapsed
        // time.
        requestRewardVideo(posId, SystemClock.uptimeMillis(), pending);
    }

    /**
     * Same flow as the reward video, but splash neither takes nor releases ad focus, and the
     * timeout reports SPLASH_FAILED.
     */
    public void showSplash(long posId) {
        if (pendingRequests.containsKey(posId)) {
            return;
        }
        new EventTracker("ad_request_all").put("AdType", "开屏").build().send();
        new EventBuilder("request_all", "广告触发").put("ad_t", AdBase.getTypeName(AdType.splash)).build().send();
        // isVideo() is overridden to false for splash, banner and feed tasks; how AdLoadTask uses
        // it is defined in that class.
        AdLoadTask pending = new AdLoadTask(getPlacementName(AdType.splash.getType())) {
            @Override
            public void onTimeout() {
                super.onTimeout();
                pendingRequests.remove(posId);
                Utils.notifyEvent(EventName.SPLASH_FAILED);
            }

            @Override
            protected boolean isVideo() {
                return false;
            }
        };
        pendingRequests.put(posId, pending);
        showHandler.postDelayed(pending, SHORT_TIMEOUT_MS);
        if (posInfoMap != null && posInfoMap.containsKey(posId)) {
            posInfoMap.get(posId).failCount = 0;
        }
        requestSplash(posId, SystemClock.uptimeMillis(), pending);
    }

    /**
     * Only positions with at least one tier enter posInfoMap, and selectPlatform() returns null
     * for any other id, so those positions always go through their BidLoader. The listener and
     * INIT_FINISHED are notified before buildPosCaches() runs.
     */
    public void initialize(Context context, Game game) {
        this.game = game;
        for (Game.PosInfo info : game.posInfo) {
            List<List<Platform>> hierarchies = info.hierarchies;
            if (hierarchies != null && hierarchies.size() > 0) {
                posInfoMap.put(info.id, info);
            }
        }
        if (GameConfigLoader.listener != null) {
            GameConfigLoader.listener.onGameLoaded(game);
        }
        Utils.notifyEvent(EventName.INIT_FINISHED);
        LogUtil.log(TAG, "初始化完成");
        buildPosCaches();
    }

    /**
     * Returns the list stored in the map itself, not a copy, or a new empty list when the type has
     * no entry.
     */
    public List<Platform> getPlatforms(AdType adType) {
        if (platformsByPlacement != null && platformsByPlacement.containsKey(adType)) {
            return platformsByPlacement.get(adType);
        }
        return new ArrayList<>();
    }

    /**
     * Same flow as the reward video, reporting INTERSTITIAL_FAILED; there is no noAd check here.
     */
    public void showInterstitial(long posId) {
        if (pendingRequests.containsKey(posId)) {
            return;
        }
        AdFocusHelper.getInstance().setFocus(false);
        new EventTracker("ad_request_all").put("AdType", "全屏视频").build().send();
        new EventBuilder("request_all", "广告触发").put("ad_t", AdBase.getTypeName(AdType.interstitial)).build().send();
        AdLoadTask pending = new AdLoadTask(getPlacementName(AdType.interstitial.getType())) {
            @Override
            public void onTimeout() {
                super.onTimeout();
                pendingRequests.remove(posId);
                AdFocusHelper.getInstance().release();
                Utils.notifyEvent(EventName.INTERSTITIAL_FAILED);
            }
        };
        pendingRequests.put(posId, pending);
        showHandler.postDelayed(pending, SHORT_TIMEOUT_MS);
        if (posInfoMap != null && posInfoMap.containsKey(posId)) {
            posInfoMap.get(posId).failCount = 0;
        }
        requestInterstitial(posId, SystemClock.uptimeMillis(), pending);
    }

    /**
     * Returns the id of the first position whose type matches, or 0 when the game is not loaded or
     * nothing matches.
     */
    public long getPosId(AdType adType) {
        long posId = 0;
        if (null != game && null != game.posInfo && game.posInfo.size() > 0) {
            for (Game.PosInfo info : game.posInfo) {
                if (info.posType == adType.getType()) {
                    posId = info.id;
                    break;
                }
            }
        }
        return posId;
    }

    /**
     * Runs for the first attempt and for every retry from the callback's onFail. A task that is
     * still loading means a show is in flight, so this attempt is logged with the "_1" suffix and
     * dropped.
     */
    private void requestRewardVideo(long posId, long loadStart, AdLoadTask pending) {
        if (pending.loading) {
            new EventTracker("ad_fail").put("Placement", getPlacementName(AdType.rewardVideo.getType()) + (pending.loading ? "_1" : "_0")).build().send();
            return;
        }
        // With no cached platform, the position's BidLoader, or a fresh one with null position
        // info for an unknown id, is started. Its listener gets this manager, the task, the start
        // time and the position id.
        Platform platform = selectPlatform(posId, AdType.rewardVideo.getType(), loadStart);
        if (platform == null) {
            BidLoader bidLoader = posCacheMap != null && posCacheMap.containsKey(posId) ? posCacheMap.get(posId) : new BidLoader(AdType.rewardVideo, null);
            bidLoader.start(new RewardBidListener(this, pending, loadStart, posId));
        } else {
            showRewardPlatform(platform, pending, loadStart, posId);
        }
    }

    /**
     * Splash version of requestRewardVideo; showSplashPlatform never sets the loading flag, so the
     * guard only trips if something else has set it.
     */
    private void requestSplash(long posId, long loadStart, AdLoadTask pending) {
        if (pending.loading) {
            new EventTracker("ad_fail").put("Placement", getPlacementName(AdType.splash.getType()) + (pending.loading ? "_1" : "_0")).build().send();
            return;
        }
        Platform platform = selectPlatform(posId, AdType.splash.getType(), loadStart);
        if (platform == null) {
            BidLoader bidLoader = posCacheMap != null && posCacheMap.containsKey(posId) ? posCacheMap.get(posId) : new BidLoader(AdType.splash, null);
            bidLoader.start(new SplashBidListener(this, pending, loadStart, posId));
        } else {
            showSplashPlatform(platform, pending, loadStart, posId);
        }
    }

    /**
     * Reads the config by reflection: the Config field named after the platform constant, then the
     * Config.Platform field named after the ad type constant, which is read as a List<PosInfo>.
     * For example, platform csj and type splash read config.csj.splash. Only the first entry is
     * used, and a missing field or denied access gives null.
     */
    private PosInfo getPosInfo(AdType posType, AdPlatform platform) {
        String keyName = platform.name();
        Config config = UnionSdkUtils.getInstance().getConfig();
        try {
            Field configField = Config.class.getDeclaredField(keyName);
            Config.Platform platformConfig = (Config.Platform) configField.get(config);

            if (platformConfig != null) {
                Field adTypeField = Config.Platform.class.getDeclaredField(posType.name());
                List<PosInfo> posInfos = (List<PosInfo>) adTypeField.get(platformConfig);
                if (posInfos != null && posInfos.size() > 0) {
                    return posInfos.get(0);
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Interstitial version of requestRewardVideo, with the same loading guard and bid fallback.
     */
    private void requestInterstitial(long posId, long loadStart, AdLoadTask pending) {

        if (pending.loading) {
            new EventTracker("ad_fail").put("Placement", getPlacementName(AdType.interstitial.getType()) + (pending.loading ? "_1" : "_0")).build().send();
            return;
        }

        Platform platform = selectPlatform(posId, AdType.interstitial.getType(), loadStart);
        if (platform == null) {
            BidLoader bidLoader = posCacheMap != null && posCacheMap.containsKey(posId) ? posCacheMap.get(posId) : new BidLoader(AdType.interstitial, null);
            bidLoader.start(new InterstitialBidListener(this, pending, loadStart, posId));
        } else {
            showInterstitialPlatform(platform, pending, loadStart, posId);
        }
    }

    /**
     * Dispatches a bid request to the platform's adapter; nothing happens when no adapter matches
     * the platform.
     */
    public void notifyPlatformBid(AdType adType, Platform platform, BidCallback bidCallback) {
        AdBase adapter = getAdapter(platform.getPlatform());
        if (adapter != null) {
            adapter.requestBid(adType, platform, bidCallback);
        }
    }

    /**
     * Asks the adapter to load an ad at the given base price; showSplashPlatform uses it to fill
     * an empty splash cache before showing.
     */
    public void notifyPlatformBidAt(AdType type, Platform platform, BidCallback bidCallback, int basePrice) {
        AdBase adapter = getAdapter(platform.getPlatform());
        if (adapter != null) {
            adapter.loadAd(platform, bidCallback, basePrice, type);
        }
    }

    /**
     * True when any platform in any tier of the position has basePrice 2.
     */
    private boolean hasPriceTwo(Game.PosInfo posInfo) {
        for (List<Platform> hierarchy : posInfo.hierarchies) {
            for (Platform platform : hierarchy) {
                if (platform.basePrice == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The loading flag marks a show in flight; onShow and onFail clear it so the retry in
     * requestRewardVideo is not blocked by its own guard.
     */
    final void showRewardPlatform(Platform platform, AdLoadTask pending, long loadStart, long posId) {
        AdCallback bidCallback = new AdCallback(getPlacementName(AdType.rewardVideo.getType()), loadStart) {
            @Override
            public void onShow(String tag, String message) {
                super.onShow(tag, message);
                pending.setLoading(false);
                AdFocusHelper.getInstance().release();
                showHandler.removeCallbacks(pending);
                pendingRequests.remove(posId);
                // adShowCount is compared with limit in selectPlatform's tier scan.
                ++platform.adShowCount;
                if (posCacheMap.containsKey(posId) && posCacheMap.get(posId) != null) {
                    // Restarting the position's loader after a show refills the cache consumed by
                    // this impression; onFinish does the same.
                    posCacheMap.get(posId).restartLoad();
                }
            }

            @Override
            public void onFinish() {
                if (posCacheMap.containsKey(posId) && posCacheMap.get(posId) != null) {
                    posCacheMap.get(posId).restartLoad();
                }
            }

            // Records the load time, which selectPlatform's repelling-time check measures from.
            @Override
            public void onLoad(String tag, String message) {
                platform.lastTime = SystemClock.uptimeMillis();
            }

            // Marks the platform so that selectPlatform skips it once and then clears the mark.
            // Non-default platforms retry while the position's failCount stays under 5, so the
            // fifth failure of a request ends it. A non-default platform whose position is not in
            // posInfoMap does nothing further here and ends by timeout.
            @Override
            public void onFail(String tag, String message) {
                super.onFail(tag, message);
                pending.setLoading(false);
                platform.lastShowFail = true;
                if (!platform.defaultStrategy) {
                    if (posInfoMap != null && posInfoMap.containsKey(posId)) {
                        posInfoMap.get(posId).failCount = posInfoMap.get(posId).failCount + 1;
                        if (posInfoMap.get(posId).failCount < 5) {
                            requestRewardVideo(posId, SystemClock.uptimeMillis(), pending);
                        } else {
                            AdFocusHelper.getInstance().release();
                            showHandler.removeCallbacks(pending);
                            pendingRequests.remove(posId);
                            Utils.notifyEvent(EventName.REWARD_VIDEO_FAILED);
                            new EventTracker("ad_fail").put("Placement", getPlacementName(AdType.rewardVideo.getType()) + (pending.loading ? "_1" : "_0")).build().send();
                        }
                    }
                } else {
                    AdFocusHelper.getInstance().release();
                    showHandler.removeCallbacks(pending);
                    pendingRequests.remove(posId);
                    Utils.notifyEvent(EventName.REWARD_VIDEO_FAILED);
                    new EventTracker("ad_fail").put("Placement", getPlacementName(AdType.rewardVideo.getType()) + (pending.loading ? "_1" : "_0")).build().send();
                }
            }

        };
        // Sets loading before calling the adapter so that a re-entrant requestRewardVideo during
        // the show sees a show in flight.
        if (!pending.loading) {
            pending.setLoading(true);
            bidCallback.onRequest();
            AdBase adapter = getAdapter(platform.getPlatform());
            if (adapter != null) {
                adapter.showRewardVideo(bidCallback, platform.posId, platform.posName);
            }
        }
    }

    /**
     * Ignores tier order and the position itself: it takes the first cached AdModel under every
     * cache key from every adapter for this type, ranks them, then returns the position's platform
     * whose posId equals the winning key. It returns null when nothing is cached or the winner
     * belongs to no platform of this position.
     */
    private Platform pickBestPlatform(List<List<Platform>> hierarchies, int posType) {
        Map<String, AdModel> map = new HashMap<>();
        for (AdBase adapter : adapters) {
            if (adapter != null && adapter.getCache(posType).size() > 0) {
                for (Map.Entry<String, List<AdModel>> entry : adapter.getCache(posType).entrySet()) {
                    if (entry.getValue().size() > 0) {
                        // Keys are ad position ids; when two adapters share a key, the later
                        // adapter in array order wins.
                        map.put(entry.getKey(), entry.getValue().get(0));
                    }
                }
            }
        }

        if (map.size() > 0) {
            List<Map.Entry<String, AdModel>> entries = new ArrayList<>(map.entrySet());
            // Highest price first, then highest base price
            Collections.sort(entries, new Comparator<Map.Entry<String, AdModel>>() {
                @Override
                public int compare(Map.Entry<String, AdModel> o1, Map.Entry<String, AdModel> o2) {
                    // Example: price 5 against 3 gives 2, neither zero nor negative, so -1 puts
                    // the first entry ahead. With equal prices, basePrice 1 against 2 gives -1,
                    // which is <= 0, so 1 puts the first entry behind.
                    if (o1.getValue().price - o2.getValue().price == 0) {
                        if (o1.getValue().basePrice - o2.getValue().basePrice == 0) {
                            return 0;
                        } else if (o1.getValue().basePrice - o2.getValue().basePrice <= 0) {
                            return 1;
                        }
                    } else if (o1.getValue().price - o2.getValue().price <= 0) {
                        return 1;
                    }
                    return -1;
                }
            });
            String bestPosId = entries.get(0).getKey();
            for (List<Platform> hierarchy : hierarchies) {
                for (Platform platform : hierarchy) {
                    if (platform.posId.equals(bestPosId)) {
                        return platform;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Splash never sets the loading flag, so only the timeout, a final failure or a show ends the
     * request.
     */
    final void showSplashPlatform(Platform platform, AdLoadTask pending, long loadStart, long posId) {
        AdCallback bidCallback = new AdCallback(getPlacementName(AdType.splash.getType()), loadStart) {
            @Override
            public void onShow(String tag, String message) {
                super.onShow(tag, message);
                showHandler.removeCallbacks(pending);
                pendingRequests.remove(posId);
                ++platform.adShowCount;
                platform.lastTime = SystemClock.uptimeMillis();
            }

            @Override
            public void onFail(String tag, String message) {
                // Same retry rule as the reward video: under five failures per request it retries
                // through requestSplash, otherwise it cancels the timeout and reports
                // SPLASH_FAILED.
                super.onFail(tag, message);
                platform.lastShowFail = true;
                if (!platform.defaultStrategy) {
                    if (posInfoMap != null && posInfoMap.containsKey(posId)) {
                        posInfoMap.get(posId).failCount = posInfoMap.get(posId).failCount + 1;
                        if (posInfoMap.get(posId).failCount < 5) {
                            requestSplash(posId, SystemClock.uptimeMillis(), pending);
                        } else {
                            showHandler.removeCallbacks(pending);
                            pendingRequests.remove(posId);
                            Utils.notifyEvent(EventName.SPLASH_FAILED);
                            new EventTracker("ad_fail").put("Placement", getPlacementName(AdType.splash.getType()) + (pending.loading ? "_1" : "_0")).build().send();
                        }
                    }
                } else {
                    showHandler.removeCallbacks(pending);
                    pendingRequests.remove(posId);
                    Utils.notifyEvent(EventName.SPLASH_FAILED);
                    new EventTracker("ad_fail").put("Placement", getPlacementName(AdType.splash.getType()) + (pending.loading ? "_1" : "_0")).build().send();
                }
            }

            @Override
            public void onLoad(String tag, String message) {

            }
        };
        // With nothing cached for this platform, it loads at the platform's base price first and
        // shows when the bid result arrives. The success flag is ignored, and showAd uses the
        // platform passed to the callback, which shadows the outer one.
        if (getPlatformCount(platform, AdType.splash) <= 0) {
            BidCallback splashPlatformCallback = new BidCallback() {
                @Override
                public void onBidResult(Platform platform, boolean success) {
                    if (!pending.loading) {
                        showAd(bidCallback, platform);
                    }
                }

                @Override
                public void restartLoad() {
                }

                @Override
                public void onBidFailed(Platform platform) {

                }
            };
            notifyPlatformBidAt(AdType.splash, platform, splashPlatformCallback, platform.basePrice);
        } else {
            showAd(bidCallback, platform);
        }
    }

    /**
     * Same show flow as the reward video but reporting INTERSTITIAL_FAILED; here onRequest() runs
     * before the loading flag is set.
     */
    final void showInterstitialPlatform(Platform platform, AdLoadTask pending, long loadStart, long posId) {
        AdCallback bidCallback = new AdCallback(getPlacementName(AdType.interstitial.getType()), loadStart) {
            @Override
            public void onShow(String tag, String message) {
                super.onShow(tag, message);
                pending.setLoading(false);
                AdFocusHelper.getInstance().release();
                showHandler.removeCallbacks(pending);
                pendingRequests.remove(posId);
                ++platform.adShowCount;
                if (posCacheMap.containsKey(posId) && posCacheMap.get(posId) != null) {
                    posCacheMap.get(posId).restartLoad();
                }
            }

            @Override
            public void onFinish() {
                if (posCacheMap.containsKey(posId) && posCacheMap.get(posId) != null) {
                    posCacheMap.get(posId).restartLoad();
                }
            }

            @Override
            public void onLoad(String tag, String message) {
                platform.lastTime = SystemClock.uptimeMillis();
            }

            @Override
            public void onFail(String tag, String message) {
                super.onFail(tag, message);
                pending.setLoading(false);
                platform.lastShowFail = true;
                if (!platform.defaultStrategy) {
                    if (posInfoMap != null && posInfoMap.containsKey(posId)) {
                        posInfoMap.get(posId).failCount = posInfoMap.get(posId).failCount + 1;
                        if (posInfoMap.get(posId).failCount < 5) {
                            requestInterstitial(posId, SystemClock.uptimeMillis(), pending);
                        } else {
                            AdFocusHelper.getInstance().release();
                            showHandler.removeCallbacks(pending);
                            pendingRequests.remove(posId);
                            Utils.notifyEvent(EventName.INTERSTITIAL_FAILED);
                            new EventTracker("ad_fail").put("Placement", getPlacementName(AdType.interstitial.getType()) + (pending.loading ? "_1" : "_0")).build().send();
                        }
                    }
                } else {
                    AdFocusHelper.getInstance().release();
                    showHandler.removeCallbacks(pending);
                    pendingRequests.remove(posId);
                    Utils.notifyEvent(EventName.INTERSTITIAL_FAILED);
                    new EventTracker("ad_fail").put("Placement", getPlacementName(AdType.interstitial.getType()) + (pending.loading ? "_1" : "_0")).build().send();
                }
            }

        };
        if (!pending.loading) {
            bidCallback.onRequest();
            pending.setLoading(true);
            AdBase adapter = getAdapter(platform.getPlatform());
            if (adapter != null) {
                adapter.showInterstitial(bidCallback, platform.posId, platform.posName);
            }
        }
    }

    /**
     * Reward video and interstitial are ranked by price through pickBestPlatform. Splash, banner
     * and feed scan the tiers in order, and the first tier with a candidate decides. Unknown
     * positions return null, which sends the caller to the BidLoader.
     */
    private Platform selectPlatform(long posId, int posType, long loadStart) {
        Platform currentPlatform = null;
        Game.PosInfo posInfo = null;
        if (posInfoMap.containsKey(posId)) {
            posInfo = posInfoMap.get(posId);
            if(posType == AdType.rewardVideo.getType() || posType == AdType.interstitial.getType())
            {
                return pickBestPlatform(posInfo.hierarchies, posType);
            }
        } else {
            return null;
        }
        // count totals the cached ads over every tier and platform, including those after a choice
        // is made, for the ad_cache_number event.
        int count = 0;
        for (List<Platform> platformList : posInfo.hierarchies) {
            List<Platform> candidates = new ArrayList<>();
            for (Platform platform : platformList) {
                int cachedCount = getPlatformCount(platform, posInfo.getPosType());
                count += cachedCount;
                if (null == currentPlatform && !platform.lastShowFail) {
                    // Splash platforms qualify even with an empty cache because showSplashPlatform
                    // can load on demand. Banners need a cached ad and fewer than 3 failures, and
                    // feed needs a cached ad.
                    if ((posInfo.posType == AdType.splash.getType() || ((posInfo.posType != AdType.banner.getType()) && cachedCount > 0)) || ((posInfo.posType == AdType.banner.getType() && platform.failCount < 3) && cachedCount > 0)) {
                        candidates.add(platform);
                    } else {
                        platform.lastTime = 0;
                    }
                } else {
                    // Reached for platforms in tiers after one that already produced a choice, or
                    // for a platform that failed last time. The failure mark is cleared so the
                    // platform is eligible on the next call.
                    if (platform.lastShowFail) {
                        platform.lastShowFail = false;
                    }
                    platform.lastTime = 0;
                }
            }
            if (platformList.size() > 0 && candidates.size() > 0) {
                for (Platform candidate : candidates) {
                    if (currentPlatform == null) {
                        // A candidate wins if basePrice is 1, or if more whole seconds than
                        // repellingTime have passed since lastTime and adShowCount is 0 or under
                        // limit. Example: uptime 120000 ms, lastTime 100000 and repellingTime 30
                        // give 20, not > 30, so it is skipped. Skipped candidates get lastTime 0,
                        // which measures from uptime zero on the next call.
                        if (candidate.basePrice == 1 || ((int) ((SystemClock.uptimeMillis() - candidate.lastTime) / 1000) > candidate.repellingTime
                                && (candidate.adShowCount == 0 || candidate.adShowCount < candidate.limit))
                        ) {
                            currentPlatform = candidate;
                        } else {
                            candidate.lastTime = 0;
                        }
                    } else {
                        candidate.lastTime = 0;
                    }
                }
                // If no candidate in the tier passes the timing and count checks, the first one is
                // used anyway.
                if (currentPlatform == null) {
                    currentPlatform = candidates.get(0);
                }
            }

        }

        new EventTracker("ad_cache_number").put("Placement", getPlacementName(posInfo.posType) + "_" + count).build().send();
        new EventTracker("ad_cache_check").put("Placement", getPlacementName(posType)).duration(SystemClock.uptimeMillis() - loadStart).build().send();

        // lastTime is cleared on selection; the banner and feed onShow set it again, and the hide
        // methods time the display from it.
        if (currentPlatform != null) {
            currentPlatform.lastTime = 0;
            return currentPlatform;
        }
        return null;
    }


    /**
     * Adds the time since the banner's onShow to its running total. adTime stays true for
     * default-strategy platforms or when lastTime is 0. Example: a total of 25000 ms plus 8000 ms
     * shown gives 33 s, which is >= a limit of 30, so the total is reset to 0 and the position's
     * cache restarts.
     */
    public void onBannerHidden(long posId) {
        bannerRequested = false;
        boolean adTime = true;
        long spread = 0;
        if (bannerPlatform != null) {
            if (!bannerPlatform.defaultStrategy) {
                if (bannerPlatform.lastTime > 0) {
                    spread = SystemClock.uptimeMillis() - bannerPlatform.lastTime;
                    new EventTracker("ad_banner_show").put("ID", bannerPlatform.posName).duration(spread).build().send();
                    bannerPlatform.countAdShowTime += spread <= 0 ? 0 : spread;
                    adTime = bannerPlatform.countAdShowTime / 1000 >= bannerPlatform.impression_time_limit;
                }
            }
            AdBase adapter = getAdapter(bannerPlatform.getPlatform());
            if (null != adapter) {
                adapter.closeBanner(bannerPlatform.posId, bannerPlatform.posName,adTime);
            }
            // adTime is also passed to closeBanner, so the adapter learns whether the display-time
            // limit was reached.
            if (adTime) {
                resetShowTime(false);
            }
            if(adTime)
            {
                if (posCacheMap.containsKey(posId) && posCacheMap.get(posId) != null) {
                    posCacheMap.get(posId).restartLoad();
                }
            }

            bannerPlatform = null;
        }

        // Hiding also cancels a banner request still pending for this id, so a late show cannot
        // occur after the hide.
        if(pendingRequests.containsKey(posId))
        {
            AdLoadTask pending = pendingRequests.get(posId);
            if(showHandler != null)
            {
                showHandler.removeCallbacks(pending);
            }
            pendingRequests.remove(posId);
        }
    }

    /**
     * Feed version of onBannerHidden; here the running total is reset before the adapter closes
     * the feed.
     */
    public void onFeedHidden(long posId) {
        boolean adTime = true;
        long spread = 0;

        if (feedPlatform != null) {
            if (!feedPlatform.defaultStrategy) {
                if (feedPlatform.lastTime > 0) {
                    spread = SystemClock.uptimeMillis() - feedPlatform.lastTime;
                    new EventTracker("ad_banner_show").put("ID", feedPlatform.posName).duration(spread).build().send();
                    feedPlatform.countAdShowTime += spread <= 0 ? 0 : spread;
                    adTime = feedPlatform.countAdShowTime / 1000 >= feedPlatform.impression_time_limit;
                }
            }
            if (adTime) {
                resetShowTime(true);
            }
            AdBase adapter = getAdapter(feedPlatform.getPlatform());
            if (null != adapter) {
                adapter.closeFeed(feedPlatform.posId, feedPlatform.posName,adTime);
            }
            if(adTime)
            {
                if (posCacheMap.containsKey(posId) && posCacheMap.get(posId) != null) {
                    posCacheMap.get(posId).restartLoad();
                }
            }
            feedPlatform = null;
        }

        if(pendingRequests.containsKey(posId))
        {
            AdLoadTask pending = pendingRequests.get(posId);
            if(showHandler != null)
            {
                showHandler.removeCallbacks(pending);
            }
            pendingRequests.remove(posId);
        }
    }

    private Platform bannerPlatform;
    private Platform feedPlatform;

    /**
     * Zeros the accumulated display time of the current feed or banner platform; it does nothing
     * if none is held.
     */
    public void resetShowTime(boolean isShowFeed) {
        if (isShowFeed) {
            if (feedPlatform != null) {
                feedPlatform.countAdShowTime = 0;
            }
        } else {
            if (bannerPlatform != null) {
                bannerPlatform.countAdShowTime = 0;
            }
        }
    }

    /**
     * Returns the entries of channels2 that also appear in channels1, in channels2 order.
     * Duplicates in channels1 collapse but those in channels2 stay: [a,b,a] and [b,a,b] give
     * [b,a,b].
     */
    private AdPlatform[] intersect(AdPlatform[] channels1, AdPlatform[] channels2) {
        List<AdPlatform> array1 = new LinkedList<>();
        List<AdPlatform> intersection = new LinkedList<>();

        for (AdPlatform channel : channels1) {
            if (!array1.contains(channel)) {
                array1.add(channel);
            }
        }

        for (AdPlatform channel : channels2) {
            if (array1.contains(channel)) {
                intersection.add(channel);
            }
        }
        return intersection.toArray(new AdPlatform[intersection.size()]);
    }

    /**
     * Counts cached ads for this posId through the platform's adapter, or 0 when no adapter
     * matches.
     */
    public int getPlatformCount(Platform platform, AdType adType) {
        AdBase adapter = getAdapter(platform.getPlatform());
        return adapter != null ? adapter.getCachedCount(platform.posId, adType) : 0;
    }

    /**
     * Banner requests get the 10 s timeout, and their timeout reports no failure event.
     */
    public void showBanner(long bannerId) {
        if (pendingRequests.containsKey(bannerId)) {
            return;
        }
        bannerRequested = true;
        new EventTracker("ad_request_all").put("AdType", "banner").build().send();
        new EventBuilder("request_all", "广告触发").put("ad_t", AdBase.getTypeName(AdType.banner)).build().send();
        AdLoadTask pending = new AdLoadTask(getPlacementName(AdType.banner.getType())) {
            @Override
            public void onTimeout() {
                super.onTimeout();
                pendingRequests.remove(bannerId);
            }

            @Override
            protected boolean isVideo() {
                return false;
            }
        };
        pendingRequests.put(bannerId, pending);
        showHandler.postDelayed(pending, LONG_TIMEOUT_MS);
        requestBanner(bannerId, SystemClock.uptimeMillis(), pending);
    }

    /**
     * The banner guard drops the attempt without logging an event, unlike the other types.
     */
    private void requestBanner(long bannerId, long loadStart, final AdLoadTask pending) {

        if (pending.loading) {
            return;
        }

        Platform platform = selectPlatform(bannerId, AdType.banner.getType(), loadStart);
        if (platform == null) {
            // For an unknown banner id, a BidLoader with null position info is created and
            // started.
            BidLoader bidLoader = posCacheMap != null && posCacheMap.containsKey(bannerId) ? posCacheMap.get(bannerId) : new BidLoader(AdType.banner, null);
            bidLoader.start(new BannerBidListener(this, pending, loadStart, bannerId));
        } else {
            showBannerPlatform(platform, pending, loadStart, bannerId);
        }
    }

    /**
     * The platform is stored before showing so onBannerHidden can time and close it even if the
     * show never completes.
     */
    final void showBannerPlatform(Platform platform, AdLoadTask pending, long loadStart, long bannerId) {
        bannerPlatform = platform;
        AdCallback bidCallback = new AdCallback(getPlacementName(AdType.banner.getType()), loadStart) {
            @Override
            public void onShow(String tag, String message) {
                super.onShow(tag, message);
                ++platform.adShowCount;
                platform.lastTime = SystemClock.uptimeMillis();
                // A successful show clears failCount so this banner becomes eligible again under
                // selectPlatform's limit of 3 failures.
                platform.failCount = 0;
                showHandler.removeCallbacks(pending);
                pendingRequests.remove(bannerId);
            }

            @Override
            public void onFail(String tag, String message) {
                // Only mtg and gdt banners retry at once; other platforms wait for the timeout.
                // Each failure moves the platform toward the 3-failure cutoff in selectPlatform.
                platform.lastShowFail = true;
                platform.failCount += 1;
                if (platform.type == AdPlatform.mtg.getType() || platform.type == AdPlatform.gdt.getType()) {
                    requestBanner(bannerId, SystemClock.uptimeMillis(), pending);
                }
            }

            @Override
            public void onLoad(String tag, String message) {
            }
        };

        // Hides the banners of the csj, gdt and mtg adapters before showing, so that only one
        // banner is displayed.
        AdBase csjAdapter = getAdapter(AdPlatform.csj);
        AdBase gdtAdapter = getAdapter(AdPlatform.gdt);
        AdBase mtgAdapter = getAdapter(AdPlatform.mtg);
        if (csjAdapter != null) {
            csjAdapter.hideBanner();
        }
        if (gdtAdapter != null) {
            gdtAdapter.hideBanner();
        }
        if (mtgAdapter != null) {
            mtgAdapter.hideBanner();
        }
        // Banner never sets loading, so this check passes unless the flag was set elsewhere.
        if (!pending.loading) {
            bidCallback.onRequest();
            AdBase bannerAdapter = getAdapter(platform.getPlatform());
            if (bannerAdapter != null) {
                bannerAdapter.showBanner(bidCallback, platform.posId, platform.posName);
            }
        }

    }

    /**
     * Splash-only helper: notifies the callback that a request started, then asks the matching
     * adapter to show the splash.
     */
    private void showAd(AdCallback callback, Platform platform) {
        callback.onRequest();
        AdBase adapter = getAdapter(platform.getPlatform());
        if (adapter != null) {
            adapter.showSplash(callback, platform.posId, platform.posName);
        }
    }

    /**
     * Feed requests have no failure retry; an adapter failure only marks the platform, and the
     * request ends by show, timeout or onFeedHidden.
     */
    public void showFeed(long posId, int width, int height) {
        if (pendingRequests.containsKey(posId)) {
            return;
        }
        new EventTracker("ad_request_all").put("AdType", "信息流").build().send();
        new EventBuilder("request_all", "广告触发").put("ad_t", AdBase.getTypeName(AdType.feed)).build().send();
        AdLoadTask pending = new AdLoadTask(getPlacementName(AdType.feed.getType())) {
            @Override
            public void onTimeout() {
                super.onTimeout();
                pendingRequests.remove(posId);
                Utils.notifyEvent(EventName.FEED_FAILED);
            }

            @Override
            protected boolean isVideo() {
                return false;
            }
        };
        pendingRequests.put(posId, pending);
        showHandler.postDelayed(pending, SHORT_TIMEOUT_MS);
        requestFeed(posId, width, height, SystemClock.uptimeMillis(), pending);

    }

    /**
     * There is no loading guard here, unlike the other request methods.
     */
    private void requestFeed(long posId, int width, int height, long loadStart, AdLoadTask pending) {

        Platform platform = selectPlatform(posId, AdType.feed.getType(), loadStart);
        if (platform == null) {
            BidLoader bidLoader = posCacheMap != null && posCacheMap.containsKey(posId) ? posCacheMap.get(posId) : new BidLoader(AdType.feed, null);
            bidLoader.start(new FeedBidListener(this, width, height, pending, loadStart, posId));
        } else {
            showFeedPlatform(platform, width, height, pending, loadStart, posId);
        }
    }

    final void showFeedPlatform(Platform platform, int width, int height, AdLoadTask pending, long loadStart, long posId) {
        // Stored so onFeedHidden can time the display and close this platform.
        feedPlatform = platform;
        AdCallback bidCallback = new AdCallback(getPlacementName(AdType.feed.getType()), loadStart) {
            @Override
            public void onFail(String tag, String message) {
                // The mark makes selectPlatform skip this platform once on the next call and then
                // clear it.
                platform.lastShowFail = true;
            }

            @Override
            public void onLoad(String tag, String message) {
            }

            @Override
            public void onShow(String tag, String message) {
                super.onShow(tag, message);
                ++platform.adShowCount;
                platform.lastTime = SystemClock.uptimeMillis();
                showHandler.removeCallbacks(pending);
                pendingRequests.remove(posId);
            }
        };
        // Hides the feed in the csj and gdt adapters before showing the new one.
        AdBase csjAdapter = getAdapter(AdPlatform.csj);
        AdBase gdtAdapter = getAdapter(AdPlatform.gdt);
        if (null != csjAdapter) {
            csjAdapter.hideFeed();
        }
        if (null != gdtAdapter) {
            gdtAdapter.hideFeed();
        }
        if (!pending.loading) {
            bidCallback.onRequest();
            AdBase feedAdapter = getAdapter(platform.getPlatform());
            if (feedAdapter != null) {
                feedAdapter.showFeed(bidCallback, platform.posId, width, height, platform.posName);
            }
        }
    }

    /**
     * Delegates to resetShowTime with the same flag: true resets the feed total, false the banner
     * total.
     */
    public void resetTimes(boolean showFeed) {
        resetShowTime(showFeed);
    }

    /**
     * Finds the adapter whose runtime class equals the class the platform declares; it returns
     * null when the platform has no class or no adapter matches.
     */
    private AdBase getAdapter(AdPlatform platform) {
        if (adapters != null && adapters.length > 0) {
            for (AdBase adapter : adapters) {
                if (adapter != null && platform.getPlatformClass() != null && adapter.getClass() == platform.getPlatformClass()) {
                    return adapter;
                }
            }
        }
        return null;
    }

    /**
     * Forwards the platform change to the matching adapter only.
     */
    public void notifyPlatform(AdType type, Platform platform) {
        AdBase adapter = getAdapter(platform.getPlatform());
        if (adapter != null) {
            adapter.onPlatformChanged(type, platform);
        }
    }

    /**
     * Forwards the update to every adapter slot in array order.
     */
    public void updateAdapters(AdType type) {
        for (AdBase adapter : adapters) {
            adapter.update(type);
        }
    }

    /**
     * Maps the numeric position type to the Chinese placement name used in event payloads: 1
     * reward video, 2 interstitial, 3 splash, 4 Banner, 5 feed.
     */
    public String getPlacementName(int posType) {
        String placement = "";
        switch (posType) {
            case 1:
                placement = "激励视频";
                break;
            case 2:
                placement = "全屏视频";
                break;
            case 3:
                placement = "开屏";
                break;
            case 4:
                placement = "Banner";
                break;
            case 5:
                placement = "信息流";
                break;
            // Any other type gives an empty name, which then appears as such in event placements.
            default:
                break;
        }
        return placement;
    }

}
