/*
 * Shared base for one ad-network adapter: it loads, caches, shows and reports ads for the banner,
 * splash, reward video, interstitial and feed types. loadAd checks that the type is supported and
 * that no ad is already cached, sends request events, then hands off to the subclass's abstract
 * per-type load method. The subclass stores what it loads with cacheAd, addRewardVideoAd or
 * addInterstitialAd and later takes ads out with the poll and take methods when a show call
 * arrives. The constructor builds the banner, splash and feed containers on the UI thread and
 * scales their sizes from the config. Per-show flags make impression and unique events fire once
 * per show.
 */
package com.mellador.unionsdk.ad;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.callback.AdCallback;
import com.mellador.unionsdk.callback.AdListener;
import com.mellador.unionsdk.callback.BidCallback;
import com.mellador.unionsdk.model.AdModel;
import com.mellador.unionsdk.model.Config;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.EventBuilder;
import com.mellador.unionsdk.utils.EventName;
import com.mellador.unionsdk.utils.EventTracker;
import com.mellador.unionsdk.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public abstract class AdBase implements AdCallback {
    /**
     * Bound to the background HandlerThread started in the constructor, so anything posted to it
     * runs off the UI thread.
     */
    protected MessageHandler handler;

    /**
     * Ads for every type other than reward video and interstitial, keyed by position id, in
     * arrival order. getCachedCount and shouldLoad read this map for banner, splash and feed.
     */
    protected HashMap<String, LinkedList<Object>> cache = new HashMap<>();
    /**
     * Reward video ads per position id, kept sorted by descending price by addRewardVideoAd, so
     * index 0 is always the highest bid.
     */
    protected HashMap<String, List<AdModel>> rewardVideoAds = new HashMap<>();
    protected HashMap<String, List<AdModel>> interstitialAds = new HashMap<>();
    /**
     * Each listener is the one passed to the latest show call for its type; the dispatch methods
     * skip a type whose listener is still null.
     */
    protected AdListener bannerListener, splashListener, rewardVideoListener, interstitialListener, feedListener;
    protected ViewGroup rootView;
    protected ViewGroup bannerContainer;
    protected ViewGroup splashContainer;
    protected ViewGroup feedContainer;
    protected float feedWidth = 0, feedHeight = 0, bannerWidth = 0, bannerHeight = 0;
    /**
     * The Reported flags gate reportUniqueEvent and the Impressed flags gate reportAdEvent; only
     * the reward video and interstitial pairs are reset, in showRewardVideo and showInterstitial.
     */
    protected boolean bannerReported = false, splashReported = false, rewardVideoReported = false, interstitialReported = false, feedReported = false,
            rewardVideoImpressed = false, interstitialImpressed = false;

    /**
     * Event keys paired with their display labels. mapEventName and reportAdEvent compare incoming
     * event strings against these keys with equals, so the keys must match exactly.
     */
    protected String requestEvent = "ad_request", requestName = "广告请求",
            fillEvent = "ad_fill", fillName = "广告填充",
            impressionEvent = "ad_impression", impressionName = "广告展示",
            clickEvent = "ad_click", clickName = "广告点击";

    protected abstract void loadSplashAd(Platform platform, BidCallback callback, int index);

    protected abstract void loadRewardVideoAd(Platform platform, BidCallback callback, int index);

    protected abstract void loadInterstitialAd(Platform platform, BidCallback callback, int index);

    protected abstract void loadFeedAd(Platform platform, float feedWidth, float feedHeight, BidCallback callback, int index);

    protected abstract void loadBannerAd(Platform platform, BidCallback callback, int index);

    protected Context context;

    protected abstract void showInterstitialAd(AdListener listener, String posId, String adType);

    protected abstract void showRewardVideoAd(AdListener listener, String posId, String adType);

    protected abstract String getPlatformName();

    protected abstract GameConfigLoader.AdType[] getAdTypes();

    /**
     * Display names of the supported networks. mapEventName compares getPlatformName() against
     * them with equals, so a subclass must return exactly one of these strings for its events to
     * map.
     */
    public static String UNION = "穿山甲", TSA = "广点通", MTG = "MTG", KS = "快手", KLEIN = "Klein", BAIDU = "百度"
            , SIGMOB = "Sigmob", INMOBI = "InMobi";

    /**
     * The order matters. The handler thread is running before init() so that init can post to it,
     * and containers are set up after init. init runs inside the superclass constructor, before
     * any subclass field initializers have run.
     */
    public AdBase() {
        context = Utils.getContext();
        // The thread is named after the concrete subclass, so each adapter gets its own looper
        // thread.
        HandlerThread thread = new HandlerThread(getClass().getName());
        thread.start();
        handler = new MessageHandler(thread.getLooper());
        init();
        // The container setup is posted to the UI thread, so the containers and the banner and
        // feed sizes are not ready when the constructor returns.
        setupContainers();
    }

    /**
     * Nothing is built when there is no current activity. The containers then stay null, and
     * hideBanner, hideFeed and removeAdViews check for that.
     */
    private void setupContainers() {
        if (Utils.getActivity() != null) {
            Utils.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The activity's content view is the parent for the banner and feed
                        // containers.
                        rootView = Utils.getActivity().findViewById(android.R.id.content);
                        GameConfigLoader.AdType[] adTypes = getAdTypes();
                        Config config = UnionSdkUtils.getInstance().getConfig();
                        for (GameConfigLoader.AdType adType : adTypes) {
                            if (adType == GameConfigLoader.AdType.banner) {
                                bannerContainer = new FrameLayout(Utils.getActivity());
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // In landscape the banner wraps its width instead of filling it;
                                // it stays centred at the bottom in both orientations.
                                if (Utils.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                }
                                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                                bannerContainer.setLayoutParams(params);
                                rootView.addView(bannerContainer);
                                // Scales the configured design size to the screen. In mode 1, a
                                // 720 design width on a 1080-pixel screen gives a ratio of 1.5, so
                                // a 600 by 100 config becomes 900 by 150. Any other mode leaves
                                // the ratio at 0, which makes both sizes 0.
                                if (config.bannerSize != null) {
                                    float ratio = 0;
                                    if (config.bannerSize.mode == 1) {
                                        float designWidth = config.bannerSize.designResolutionWidth;
                                        float width = context.getResources().getDisplayMetrics().widthPixels;
                                        ratio = width / designWidth;
                                    } else if (config.bannerSize.mode == 2) {
                                        float designHeight = config.bannerSize.designResolutionHeight;
                                        float height = context.getResources().getDisplayMetrics().heightPixels;
                                        ratio = height / designHeight;
                                    }
                                    // Both dimensions use the same ratio, so the aspect ratio from
                                    // the config is kept whichever axis the mode picks.
                                    bannerWidth = config.bannerSize.width * ratio;
                                    bannerHeight = config.bannerSize.height * ratio;
                                }
                            } else if (adType == GameConfigLoader.AdType.splash) {
                                // The splash container fills its parent and, unlike the banner and
                                // feed containers, is not added to rootView here.
                                splashContainer = new FrameLayout(Utils.getActivity());
                                splashContainer.setLayoutParams(new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            } else if (adType == GameConfigLoader.AdType.feed) {
                                // The feed container wraps its content. loadAd passes the
                                // feedWidth and feedHeight computed below, and those stay 0 until
                                // this runnable has run.
                                feedContainer = new FrameLayout(Utils.getActivity());
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                feedContainer.setLayoutParams(params);
                                rootView.addView(feedContainer);
                                // Same scaling as the banner: mode 1 scales by screen width over
                                // design width, mode 2 by screen height over design height.
                                if (config.feedConfig != null) {
                                    float ratio = 0;
                                    if (config.feedConfig.mode == 1) {
                                        float designWidth = config.feedConfig.designResolutionWidth;
                                        float width = context.getResources().getDisplayMetrics().widthPixels;
                                        ratio = width / designWidth;
                                    } else if (config.feedConfig.mode == 2) {
                                        float designHeight = config.feedConfig.designResolutionHeight;
                                        float height = context.getResources().getDisplayMetrics().heightPixels;
                                        ratio = height / designHeight;
                                    }
                                    feedWidth = config.feedConfig.width * ratio;
                                    feedHeight = config.feedConfig.height * ratio;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure here leaves the containers and sizes set up to that point, and
                        // the later ones stay null or 0.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * A base price of 0 adds nothing when the position already holds an ad; a non-zero base price
     * always appends. Synchronized because network load callbacks may call it while other code
     * reads the cache.
     */
    protected synchronized void cacheAd(String posId, Object thirdPartAd, int basePrice) {
        //不覆盖同一个广告位已经缓存的广告
        if (basePrice == 0 && cache.containsKey(posId) && cache.get(posId).size() > 0) {
            return;
        }
        // New ads go to the tail, and peekOrTakeCached reads from the head, so the oldest ad is
        // served first.
        if (cache.containsKey(posId)) {
            cache.get(posId).addLast(thirdPartAd);
        } else {
            LinkedList<Object> list = new LinkedList<>();
            list.addFirst(thirdPartAd);
            cache.put(posId, list);
        }
    }

    /**
     * Wraps the network's ad in an AdModel with its price and base price. The same base-price-0
     * rule as cacheAd stops a second unpriced ad from being added to a non-empty position.
     */
    protected synchronized void addRewardVideoAd(String posId, Object thirdPartAd, int basePrice, int price) {
        //不覆盖同一个广告位已经缓存的广告
        if (basePrice == 0 && rewardVideoAds.containsKey(posId) && rewardVideoAds.get(posId).size() > 0) {
            return;
        }
        AdModel model = new AdModel();
        model.thirdPartAd = thirdPartAd;
        model.price = price;
        model.basePrice = basePrice;
        // Only the append path sorts; a new list with one model is sorted already.
        if (rewardVideoAds.containsKey(posId)) {
            rewardVideoAds.get(posId).add(model);
            // The comparator puts higher prices first. Collections.sort is stable, so equal prices
            // keep their insertion order. For example, with [50, 30] held, adding 40 gives [50,
            // 40, 30].
            Collections.sort(rewardVideoAds.get(posId), new Comparator<AdModel>() {
                @Override
                public int compare(AdModel o1, AdModel o2) {
                    int compareResult = o1.price - o2.price;
                    if (compareResult == 0) {
                        return 0;
                    } else if (compareResult > 0) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
        } else {
            List<AdModel> models = new ArrayList<>();
            models.add(model);
            rewardVideoAds.put(posId, models);
        }
    }

    /**
     * Same logic as addRewardVideoAd, applied to the interstitial map.
     */
    protected synchronized void addInterstitialAd(String posId, Object thirdPartAd, int basePrice, int price) {
        //不覆盖同一个广告位已经缓存的广告
        if (basePrice == 0 && interstitialAds.containsKey(posId) && interstitialAds.get(posId).size() > 0) {
            return;
        }
        AdModel model = new AdModel();
        model.thirdPartAd = thirdPartAd;
        model.price = price;
        model.basePrice = basePrice;
        // After sorting, index 0 holds the highest price, which pollInterstitialAd removes first.
        if (interstitialAds.containsKey(posId)) {
            interstitialAds.get(posId).add(model);
            Collections.sort(interstitialAds.get(posId), new Comparator<AdModel>() {
                @Override
                public int compare(AdModel o1, AdModel o2) {
                    int compareResult = o1.price - o2.price;
                    if (compareResult == 0) {
                        return 0;
                    } else if (compareResult > 0) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
        } else {
            List<AdModel> models = new ArrayList<>();
            models.add(model);
            interstitialAds.put(posId, models);
        }
    }

    /**
     * Removes and returns the highest-priced interstitial, or null when none is held. Synchronized
     * like the add methods, which a network's load callback may run at the same time.
     */
    protected synchronized AdModel pollInterstitialAd(String posId) {
        if (interstitialAds.containsKey(posId) && interstitialAds.get(posId).size() > 0) {
            return interstitialAds.get(posId).remove(0);
        }
        return null;
    }

    /**
     * Removes and returns the highest-priced reward video for the position, or null when the list
     * is absent or empty.
     */
    protected synchronized AdModel pollRewardVideoAd(String posId) {
        if (rewardVideoAds.containsKey(posId) && rewardVideoAds.get(posId).size() > 0) {
            return rewardVideoAds.get(posId).remove(0);
        }
        return null;
    }

    /**
     * Sends the generic request event with the network name, the position id and the type label;
     * loadAd sends it after the network-specific request event.
     */
    protected void reportAdRequest(String posId, GameConfigLoader.AdType adType) {
        new EventBuilder(requestEvent, requestName).put("tab1", getPlatformName()).put("tab2", posId)
                .put("ad_t", getTypeName(adType)).build().send();
    }

    /**
     * Returns the live maps, not copies, for the reward video and interstitial type codes, and
     * null for every other code.
     */
    @Override
    public HashMap<String, List<AdModel>> getCache(int videoType) {
        if (videoType == GameConfigLoader.AdType.rewardVideo.getType()) {
            return rewardVideoAds;
        } else if (videoType == GameConfigLoader.AdType.interstitial.getType()) {
            return interstitialAds;
        } else {
            return null;
        }
    }

    /**
     * logFill, logImpression and logClick send the generic event for their kind, tagged with this
     * adapter's network name.
     */
    protected void logFill(String posId, GameConfigLoader.AdType adType) {
        sendEvent(fillEvent, fillName, getPlatformName(), posId, adType);
    }

    protected void logImpression(String posId, GameConfigLoader.AdType adType) {
        sendEvent(impressionEvent, impressionName, getPlatformName(), posId, adType);
    }

    protected void logClick(String posId, GameConfigLoader.AdType adType) {
        sendEvent(clickEvent, clickName, getPlatformName(), posId, adType);
    }

    /**
     * Builds the event with tab1 as the network, tab2 as the position and ad_t as the type label
     * from getTypeName.
     */
    private void sendEvent(String event, String eventName, String platform, String posId, GameConfigLoader.AdType adType) {
        new EventBuilder(event, eventName).put("tab1", platform).put("tab2", posId)
                .put("ad_t", getTypeName(adType)).build().send();
    }

    /**
     * Skips sending when the name is empty, which is what mapEventName returns for an unknown
     * network or event.
     */
    private void sendIdEvent(String posId, String event) {
        if (!TextUtils.isEmpty(event)) {
            new EventTracker(event).put("ID", posId).build().send();
        }
    }

    /**
     * Labels used as the ad_t event property; any other enum value gets an empty label.
     */
    public static String getTypeName(GameConfigLoader.AdType type) {
        switch (type) {
            case banner:
                return "banner";
            case splash:
                return "开屏";
            case rewardVideo:
                return "激励视频";
            case interstitial:
                return "全屏视频";
            case feed:
                return "信息流";
            default:
                return "";
        }
    }

    /**
     * Turns a generic event key into this network's event name before sending it with the position
     * as ID.
     */
    protected void reportEvent(String posId, String event) {
        event = platformEventName(event);
        sendIdEvent(posId, event);
    }

    protected void reportAdEvent(GameConfigLoader.AdType adType, String posId, String event) {
        // reward video and interstitial impressions are reported only once per show
        if (event.equals(impressionEvent)) {
            if (adType == GameConfigLoader.AdType.rewardVideo && rewardVideoImpressed) {
                return;
            }
            if (adType == GameConfigLoader.AdType.interstitial && interstitialImpressed) {
                return;
            }
            // The flag is set before sending, so a second impression callback during the same show
            // is dropped. The flag is cleared only when the next show call starts.
            if (adType == GameConfigLoader.AdType.rewardVideo) {
                rewardVideoImpressed = true;
            } else if (adType == GameConfigLoader.AdType.interstitial) {
                interstitialImpressed = true;
            }
        }
        // Events other than impressions, and impressions for the other types, always pass through.
        reportEvent(posId, event);
    }

    /**
     * Maps a generic key and a network display name to a network-prefixed event name. For example,
     * the click key with the first network constant gives union_ad_click. An unknown network or
     * key leaves the result empty.
     */
    protected String mapEventName(String event, String name) {
        String result = "";
        if (name.equals(UNION)) {
            if (event.equals(requestEvent)) {
                result = "union_ad_request";
            } else if (event.equals(fillEvent)) {
                result = "union_ad_fill";
            } else if (event.equals(impressionEvent)) {
                result = "union_ad_impression";
            } else if (event.equals(clickEvent)) {
                result = "union_ad_click";
            }
        } else if (name.equals(TSA)) {
            if (event.equals(requestEvent)) {
                result = "tsa_ad_request";
            } else if (event.equals(fillEvent)) {
                result = "tsa_ad_fill";
            } else if (event.equals(impressionEvent)) {
                result = "tsa_ad_impression";
            } else if (event.equals(clickEvent)) {
                result = "tsa_ad_click";
            }
        } else if (name.equals(KS)) {
            if (event.equals(requestEvent)) {
                result = "ks_ad_request";
            } else if (event.equals(fillEvent)) {
                result = "ks_ad_fill";
            } else if (event.equals(impressionEvent)) {
                result = "ks_ad_impression";
            } else if (event.equals(clickEvent)) {
                result = "ks_ad_click";
            }
        } else if (name.equals(MTG)) {
            if (event.equals(requestEvent)) {
                result = "mtg_ad_request";
            } else if (event.equals(fillEvent)) {
                result = "mtg_ad_fill";
            } else if (event.equals(impressionEvent)) {
                result = "mtg_ad_impression";
            } else if (event.equals(clickEvent)) {
                result = "mtg_ad_click";
            }
        } else if (name.equals(KLEIN)) {
            if (event.equals(requestEvent)) {
                result = "klein_ad_request";
            } else if (event.equals(fillEvent)) {
                result = "klein_ad_fill";
            } else if (event.equals(impressionEvent)) {
                result = "klein_ad_impression";
            } else if (event.equals(clickEvent)) {
                result = "klein_ad_click";
            }
        } else if (name.equals(BAIDU)) {
            if (event.equals(requestEvent)) {
                result = "baidu_ad_request";
            } else if (event.equals(fillEvent)) {
                result = "baidu_ad_fill";
            } else if (event.equals(impressionEvent)) {
                result = "baidu_ad_impression";
            } else if (event.equals(clickEvent)) {
                result = "baidu_ad_click";
            }
        } else if (name.equals(SIGMOB)) {
            if (event.equals(requestEvent)) {
                result = "sigmob_ad_request";
            } else if (event.equals(fillEvent)) {
                result = "sigmob_ad_fill";
            } else if (event.equals(impressionEvent)) {
                result = "sigmob_ad_impression";
            } else if (event.equals(clickEvent)) {
                result = "sigmob_ad_click";
            }
        } else if (name.equals(INMOBI)) {
            if (event.equals(requestEvent)) {
                result = "inmobi_ad_request";
            } else if (event.equals(fillEvent)) {
                result = "inmobi_ad_fill";
            } else if (event.equals(impressionEvent)) {
                result = "inmobi_ad_impression";
            } else if (event.equals(clickEvent)) {
                result = "inmobi_ad_click";
            }
        }
        return result;
    }

    /**
     * Removes and returns the oldest cached ad for the position, or null when there is none.
     */
    protected Object takeCached(String posId) {
        return peekOrTakeCached(posId, true);
    }

    /**
     * With take set to false, the head is returned but stays in the cache.
     */
    protected Object peekOrTakeCached(String posId, boolean take) {
        if (cache.containsKey(posId) && cache.get(posId).size() > 0) {
            return take ? cache.get(posId).removeFirst() : cache.get(posId).getFirst();
        } else {
            return null;
        }
    }

    /**
     * Removes one occurrence of the given ad, matched with equals, and returns whether it was
     * present.
     */
    protected boolean removeCached(String posId, Object ad) {
        if (cache.containsKey(posId) && cache.get(posId).size() > 0 && cache.get(posId).contains(ad)) {
            cache.get(posId).remove(ad);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Linear search over getAdTypes(); loadAd uses it to drop requests for types this network does
     * not serve.
     */
    @Override
    public boolean isAdTypeSupported(GameConfigLoader.AdType adType) {
        GameConfigLoader.AdType[] supportTypes = getAdTypes();
        for (GameConfigLoader.AdType type : supportTypes) {
            if (type == adType) {
                return true;
            }
        }
        return false;
    }

    /**
     * No-op defaults that subclasses may override. The base requestBid never calls its callback.
     */
    @Override
    public void onPlatformChanged(GameConfigLoader.AdType adType, Platform platform) {

    }

    @Override
    public void requestBid(GameConfigLoader.AdType adType, Platform platform, BidCallback callback) {

    }

    @Override
    public void closeAd(GameConfigLoader.AdType adType) {

    }

    /**
     * Runs inside the base constructor, after the handler exists and before the containers are
     * posted for setup.
     */
    public void init() {

    }

    public void pause() {

    }

    public void update(GameConfigLoader.AdType adType) {

    }

    public void closeBanner(String posId, String posName, boolean adTime) {

    }

    public void closeFeed(String posId, String posName, boolean adTime) {

    }

    public void handleEvent(String posId, String reason) {

    }

    public void reportError(int code, String msg, String posName) {

    }

    /**
     * Hides the container without detaching it; removeAdViews is the call that takes it out of the
     * view tree.
     */
    @Override
    public void hideBanner() {
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideFeed() {
        if (feedContainer != null) {
            feedContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Detaches the banner and feed containers from the content view; the splash container is not
     * touched here.
     */
    @Override
    public void removeAdViews() {
        if (rootView != null) {
            rootView.removeView(bannerContainer);
            rootView.removeView(feedContainer);
        }
    }

    /**
     * Uses this adapter's network name, so each subclass gets its own event names.
     */
    protected String platformEventName(String event) {
        return mapEventName(event, getPlatformName());
    }

    /**
     * showBanner, showSplash and showFeed do nothing here; only the reward video and interstitial
     * show paths have base behavior.
     */
    @Override
    public void showBanner(final AdListener listener, final String posId, String adType) {

    }

    @Override
    public void showRewardVideo(final AdListener listener, final String posId, String adType) {
        rewardVideoListener = listener;
        // Resetting both flags lets this show report its unique event and its impression once
        // again. The listener must be stored first, because the subclass's show may trigger
        // dispatch callbacks right away.
        rewardVideoReported = false;
        rewardVideoImpressed = false;
        showRewardVideoAd(listener, posId, adType);
    }

    @Override
    public void showSplash(AdListener listener, final String posId, String adType) {

    }

    /**
     * Mirrors showRewardVideo for interstitials: it stores the listener and clears the flags
     * before delegating to the subclass.
     */
    @Override
    public void showInterstitial(AdListener listener, final String posId, String adType) {
        interstitialListener = listener;
        interstitialReported = false;
        interstitialImpressed = false;
        showInterstitialAd(listener, posId, adType);
    }

    @Override
    public void showFeed(AdListener listener, String posId, int adW, int adH, String adType) {

    }

    @Override
    public void updateVideoReady(String posId, String adType, boolean isVideoReady) {

    }

    /**
     * Ignores its arguments and only broadcasts VIDEO_READY.
     */
    @Override
    public void notifyVideoReady(String posId, String adType, boolean isVideoReady) {
        Utils.notifyEvent(EventName.VIDEO_READY);
    }

    /**
     * Hook for subclasses to suppress request events for a type; the base always allows them.
     */
    protected boolean shouldSendRequest(GameConfigLoader.AdType adType) {
        return true;
    }

    /**
     * Only a first attempt (id 0) is short-circuited; retries with another id always load. When it
     * returns false the callback has already been told the bid succeeded.
     */
    protected boolean shouldLoad(Platform platform, int id, GameConfigLoader.AdType adType, BidCallback callback) {
        // an ad already cached for this position is reported as loaded instead of requesting a new one
        if (adType == GameConfigLoader.AdType.interstitial
                && id == 0
                && interstitialAds.containsKey(platform.posId)
                && interstitialAds.get(platform.posId).size() > 0) {
            // The callback runs synchronously on the caller's thread, before loadAd returns.
            callback.onBidResult(platform, true);
            return false;
        } else if (adType == GameConfigLoader.AdType.rewardVideo
                && id == 0
                && rewardVideoAds.containsKey(platform.posId)
                && rewardVideoAds.get(platform.posId).size() > 0) {
            callback.onBidResult(platform, true);
            return false;
        } else if (cache != null
                && cache.containsKey(platform.posId)
                && cache.get(platform.posId).size() > 0
                && id == 0) {
            // Covers banner, splash and feed, which share the generic cache.
            callback.onBidResult(platform, true);
            return false;
        }
        return true;
    }

    /**
     * Entry point for a load. It checks support and the cache, reports the request and then calls
     * the type's abstract load method with the same callback and id.
     */
    @Override
    public void loadAd(final Platform platform, final BidCallback callback, final int id, final GameConfigLoader.AdType adType) {
        // An unsupported type returns without calling the callback.
        if (!isAdTypeSupported(adType)) {
            return;
        }
        if (!shouldLoad(platform, id, adType, callback)) {
            return;
        }
        if (shouldSendRequest(adType)) {
            // The network-specific request event uses the position name as its ID, while
            // reportAdRequest tags the generic event with the position id.
            sendIdEvent(platform.posName, platformEventName(requestEvent));
            reportAdRequest(platform.posId, adType);
        }
        switch (adType) {
            case banner:
                loadBannerAd(platform, callback, id);
                break;
            case splash:
                loadSplashAd(platform, callback, id);
                break;
            case rewardVideo:
                loadRewardVideoAd(platform, callback, id);
                break;
            case interstitial:
                loadInterstitialAd(platform, callback, id);
                break;
            case feed:
                // Feed sizes come from setupContainers and are 0 when no feed config applied or
                // setup has not run yet.
                loadFeedAd(platform, feedWidth, feedHeight, callback, id);
                break;
        }
    }

    /**
     * Forwards a load result to the listener stored for the type. Only banners also broadcast
     * BANNER_LOADED, and only when a banner listener exists.
     */
    protected void dispatchLoaded(GameConfigLoader.AdType adType, String posId, String platformName) {
        switch (adType) {
            case banner:
                if (bannerListener != null) {
                    bannerListener.onAdLoaded(posId, platformName);
                    Utils.notifyEvent(EventName.BANNER_LOADED);
                }
                break;
            case splash:
                if (splashListener != null) {
                    splashListener.onAdLoaded(posId, platformName);
                }
                break;
            case rewardVideo:
                if (rewardVideoListener != null) {
                    rewardVideoListener.onAdLoaded(posId, platformName);
                }
                break;
            case interstitial:
                if (interstitialListener != null) {
                    interstitialListener.onAdLoaded(posId, platformName);
                }
                break;
            case feed:
                if (feedListener != null) {
                    feedListener.onAdLoaded(posId, platformName);
                }
                break;
        }
    }

    /**
     * Same routing as dispatchLoaded, but for fill and without a broadcast.
     */
    protected void dispatchFill(GameConfigLoader.AdType adType, String posId, String platformName) {
        switch (adType) {
            case banner:
                if (bannerListener != null) {
                    bannerListener.onAdFill(posId, platformName);
                }
                break;
            case splash:
                if (splashListener != null) {
                    splashListener.onAdFill(posId, platformName);
                }
                break;
            case rewardVideo:
                if (rewardVideoListener != null) {
                    rewardVideoListener.onAdFill(posId, platformName);
                }
                break;
            case interstitial:
                if (interstitialListener != null) {
                    interstitialListener.onAdFill(posId, platformName);
                }
                break;
            case feed:
                if (feedListener != null) {
                    feedListener.onAdFill(posId, platformName);
                }
                break;
        }
    }

    /**
     * Only interstitial and reward video listeners receive show callbacks; other types are
     * ignored.
     */
    protected void dispatchShow(GameConfigLoader.AdType adType, String posId, String platformName) {
        if (adType == GameConfigLoader.AdType.interstitial) {
            if (interstitialListener != null) {
                interstitialListener.onAdShow(posId, platformName);
            }
        } else if (adType == GameConfigLoader.AdType.rewardVideo) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onAdShow(posId, platformName);
            }
        }
    }

    /**
     * Sends the event at most once per flag. For example, a second reward video call before the
     * next showRewardVideo returns early. The banner, splash and feed flags are never reset in
     * this class.
     */
    protected void reportUniqueEvent(GameConfigLoader.AdType adType, String event, String posId) {
        switch (adType) {
            case banner:
                if (bannerReported) {
                    return;
                }
                bannerReported = true;
                break;
            case splash:
                if (splashReported) {
                    return;
                }
                splashReported = true;
                break;
            case rewardVideo:
                if (rewardVideoReported) {
                    return;
                }
                rewardVideoReported = true;
                break;
            case interstitial:
                if (interstitialReported) {
                    return;
                }
                interstitialReported = true;
                break;
            case feed:
                if (feedReported) {
                    return;
                }
                feedReported = true;
                break;
        }
        // Reached only on the first call since the flag was last cleared.
        new EventTracker(event)
                .put("ID", posId)
                .build().send();
    }

    /**
     * Reward video and interstitial counts come from their sorted lists and every other type from
     * the generic cache. A position with no entry counts as 0.
     */
    @Override
    public int getCachedCount(String posId, GameConfigLoader.AdType adType) {
        if (adType == GameConfigLoader.AdType.rewardVideo) {
            if (rewardVideoAds != null && rewardVideoAds.containsKey(posId)) {
                return rewardVideoAds.get(posId).size();
            }
        } else if (adType == GameConfigLoader.AdType.interstitial) {
            if (interstitialAds != null && interstitialAds.containsKey(posId)) {
                return interstitialAds.get(posId).size();
            }
        } else {
            if (cache != null && cache.containsKey(posId)) {
                return cache.get(posId).size();
            }
        }
        return 0;
    }

    /**
     * Handler on the adapter's background looper; by default it only does what the base Handler
     * does.
     */
    protected static class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        /**
         * Subclasses can override this to process messages posted to the background thread.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

}
