/*
 * Runs a waterfall ad-loading strategy for one placement, optionally preceded by a real-time
 * bidding round. The constructor starts a round, except for splash. In a round, basePrice 2 units
 * are pulled out of the tiered hierarchies and asked to bid. When all have answered or a 2-second
 * timeout fires, resolveBidding picks a winner against the cheapest fixed-price tier, and
 * loadFirstAvailable sends the first tier with eligible units to a dedicated handler thread. Load
 * callbacks then step tier by tier through loadNextBatch, and retryOrFinish ends the cycle when
 * the cache target from hasEnoughCache is met or maxRounds is reached. Shared state is guarded by
 * synchronizing on the instance.
 */
package com.mellador.unionsdk.ad;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.mellador.unionsdk.callback.BidCallback;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.Platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 竞价策略核心代码逻辑
 * banner 只有csj的结果计为成功，mtg和gdt的结果都计为失败
 */
public class BidLoader implements BidCallback {

    //持有调用的ad type对象
    private GameConfigLoader.AdType posType;

    //竞价位置对象
    private Game.PosInfo posInfo;

    //渠道竞价返回回调
    private ResultListener listener;

    //拉取超时时间
    private int loadTimeoutMs = 2000;

    /**
     * The only message code LoadHandler acts on; its obj must be the List of platforms to load.
     */
    private static final int MSG_LOAD_PLATFORMS = 10001;

    //拉取超时任务
    private Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Fires loadTimeoutMs after loadPlatforms. running stays true unless some unit
            // recorded a fill, so a batch that is still silent at the timeout is abandoned in
            // favour of the next one.
            if (running) {
                loadNextBatch();
            }
        }
    };
    //是否竞价超时运行标识
    private volatile boolean running = true;

    //广告缓存计数
    private int priceCount = 0;
    /**
     * Both counts are overwritten by hasEnoughCache; nonPriceCount decides, against nonPriceLimit,
     * whether basePrice 0 units are still loaded.
     */
    private int nonPriceCount = 0;
    //广告缓存限制参数(价格总数，非价格总数)
    private int maxPlatformCount = 2;
    /**
     * These limits are overwritten from posInfo in the constructor, and banner and feed placements
     * force maxPlatformCount to 1.
     */
    private int nonPriceLimit = 2;
    /**
     * hasEnoughCache needs at least this many priced units cached, on top of the total reaching
     * maxPlatformCount.
     */
    private int minPriceCount = 1;
    //竞价请求轮训次数
    private int maxRounds = 4;

    //当前请求竞价轮训次数
    private int roundCount = 0;

    /**
     * Moves to the next load batch. With batchIndex above 0 it is in the sequential mode opened by
     * start() and sends the next single platform from AdManager's list. Otherwise it sends the
     * eligible units of the tier at hierarchyIndex. Clearing the ids first means late callbacks
     * for the previous batch no longer pass isLoading.
     */
    private synchronized void loadNextBatch() {
        try {
            loadResults.clear();
            loadingIds.clear();
            // exhausted is set once the sequential list runs out; further calls, such as a stray
            // timeout, then do nothing until it is reset.
            if (exhausted) {
                return;
            }
            if (batchIndex > 0) {
                List<Platform> batch = new ArrayList<>();
                List<Platform> platforms = AdManager.getInstance().getPlatforms(posType);
                if (batchIndex < platforms.size()) {
                    batch.add(platforms.get(batchIndex));
                    Message message = handler.obtainMessage();
                    message.what = MSG_LOAD_PLATFORMS;
                    message.obj = batch;
                    handler.sendMessage(message);
                    batchIndex++;
                } else {
                    // The sequential list is finished: the indexes go back to 0, and unlike the
                    // tier path no retry is started here.
                    exhausted = true;
                    hierarchyIndex = 0;
                    batchIndex = 0;
                }
            } else {
                // hierarchyIndex 0 is treated as finished too, so tier mode relies on
                // loadFirstAvailable having set it to the tier after the one it loaded.
                if (hierarchyIndex > 0 && hierarchyIndex < posInfo.hierarchies.size()) {
                    exhausted = false;
                    List<Platform> platforms = new ArrayList<>();
                    List<Platform> items = posInfo.hierarchies.get(hierarchyIndex);
                    for (Platform item : items) {
                        // Eligibility: bidders (basePrice 2) always load, fixed-price units (1)
                        // load while shown fewer than limit times, and non-priced units (0) load
                        // only while the non-priced cache is under nonPriceLimit.
                        if (item.basePrice == 2) {
                            platforms.add(item);
                        } else if (item.basePrice == 1 && item.adShowCount < item.limit) {
                            platforms.add(item);
                        } else if (item.basePrice == 0 && nonPriceCount < nonPriceLimit &&
                                (item.adShowCount == 0 || item.adShowCount < item.limit)) {
                            // On banner placements, gdt and mtg non-priced units are dropped after
                            // more than 5 failures; for example, failCount 5 still loads and 6
                            // does not.
                            if (posInfo.posType == GameConfigLoader.AdType.banner.getType()) {
                                if (item.type == GameConfigLoader.AdPlatform.gdt.getType() || item.type == GameConfigLoader.AdPlatform.mtg.getType()) {
                                    if (item.failCount <= 5) {
                                        platforms.add(item);
                                    }
                                } else {
                                    platforms.add(item);
                                }
                            } else {
                                platforms.add(item);
                            }
                        }
                    }
                    if (platforms.size() > 0) {
                        Message message = handler.obtainMessage();
                        message.what = MSG_LOAD_PLATFORMS;
                        message.obj = platforms;
                        handler.sendMessage(message);
                        // The index advances on send, so the next call moves to the following
                        // tier.
                        hierarchyIndex++;
                    } else {
                        hierarchyIndex++;
                        // A tier with nothing eligible is skipped by recursing; the depth is
                        // bounded by the number of tiers, since hierarchyIndex grows on each call.
                        loadNextBatch();
                    }
                } else {
                    // All tiers have been tried: reset and let retryOrFinish choose between
                    // finishing and another round.
                    hierarchyIndex = 0;
                    batchIndex = 0;
                    retryOrFinish();
                }
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    //拉取结束，更新缓存
    private void finishLoad() {
        // Ends the load cycle by handing the placement type to AdManager.updateAdapters; the
        // listener is not called here.
        AdManager.getInstance().updateAdapters(posType);
    }

    /**
     * Index of the next tier loadNextBatch will load; loadFirstAvailable sets it to one past the
     * tier it sent.
     */
    private int hierarchyIndex;

    //实时竞价的渠道
    private List<Platform> biddingPlatforms = new ArrayList<>();

    private String TAG = BidLoader.class.getName();

    //多渠道缓存广告竞价回调结果
    public interface ResultListener {
        /**
         * Called only from onBidResult, for defaultStrategy units that filled, while this object's
         * lock is held.
         */
        void onPlatformResult(Platform bestPlatform);
    }

    //渠道竞价结果项
    private HashMap<String, Boolean> loadResults = new HashMap<>();
    //正在拉取广告的渠道id
    private List<String> loadingIds = new ArrayList<>();

    //处理拉取消息，调用loadPlatforms执行请求
    class LoadHandler extends Handler {
        public LoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the HandlerThread created in the constructor, so every loadPlatforms call
            // happens off the caller's thread; messages with other codes or a non-List obj are
            // dropped.
            if (msg.what == MSG_LOAD_PLATFORMS) {
                if (msg.obj != null && msg.obj instanceof List) {
                    try {
                        List<Platform> platforms = (List) msg.obj;
                        //执行竞价请求
                        loadPlatforms(platforms);

                    } catch (Exception er) {
                        er.printStackTrace();
                    }
                }
            }
        }
    }

    //竞价handler
    private LoadHandler handler;

    /**
     * Each instance starts its own HandlerThread, named from the class name and hash code, and its
     * looper backs the handler. The handler must exist before nextRound, because bidding posts its
     * timeout to it. A null posInfo keeps the defaults and starts nothing, and splash placements
     * start no round here.
     */
    public BidLoader(GameConfigLoader.AdType type, Game.PosInfo posInfo) {
        posType = type;
        HandlerThread thread = new HandlerThread(BidLoader.class.getName() + hashCode());
        thread.start();
        handler = new LoadHandler(thread.getLooper());
        if (posInfo != null) {
            this.posInfo = posInfo;
            maxPlatformCount = posInfo.totalCacheCount;
            nonPriceLimit = posInfo.nonPriceCacheCount;
            // Banner and feed only need one cached ad in total.
            if (posInfo.posType == GameConfigLoader.AdType.banner.getType() || posInfo.posType == GameConfigLoader.AdType.feed.getType()) {
                maxPlatformCount = 1;
            }
            if (posInfo.posType != GameConfigLoader.AdType.splash.getType()) {
                nextRound();
            }
        }
    }

    /**
     * Splits the tiers: every basePrice 2 unit moves from its tier into biddingPlatforms, and
     * tiers left empty are dropped, which keeps the get(0) calls in resolveBidding and
     * reorderHierarchies valid. A bidding round runs only when a fixed-price unit exists to set
     * the floor; otherwise loading starts at once.
     */
    private void startBidding() {
        if (this.posInfo != null) {
            boolean hasPricedUnit = false; //判断是否有价格档的广告单元
            Iterator<List<Platform>> iterator = posInfo.hierarchies.iterator();
            while (iterator.hasNext()) {
                List<Platform> items = iterator.next();
                Iterator<Platform> iteratorItem = items.iterator();
                while (iteratorItem.hasNext()) {
                    Platform item = iteratorItem.next();
                    if (item.basePrice == 2) {
                        biddingPlatforms.add(item);
                        iteratorItem.remove();
                    } else if (item.basePrice == 1) {
                        hasPricedUnit = true;
                    }
                }
                if (items.size() == 0) {
                    iterator.remove();
                }
            }
            if (this.biddingPlatforms.size() > 0 && hasPricedUnit) {
                // Fresh collections each round, so answers from an earlier round do not count
                // toward this round's completeness check in applyBidResult.
                biddingIds = new HashSet<>();
                biddingResults = new HashMap<>();
                biddingTimedOut = false;
                // Bidders that have not answered within 2000 ms are handled by biddingTimeoutTask.
                handler.postDelayed(biddingTimeoutTask, 2000);
                for (Platform platform : this.biddingPlatforms) {
                    biddingIds.add(platform.posId);
                    AdManager.getInstance().notifyPlatformBid(posType, platform, this.biddingCallback);
                }
            } else {
                loadFirstAvailable();
            }
        }
    }

    private Runnable biddingTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Runs under the same lock as applyBidResult; once biddingTimedOut is set here, later
            // bid answers are recorded as timeouts instead of results.
            synchronized (BidLoader.this) {
                biddingTimedOut = true;
                resolveBidding();
                loadFirstAvailable();
            }
        }
    };

    private BidCallback biddingCallback = new BidCallback() {
        @Override
        public void onBidResult(Platform platform, boolean success) {
            // The success flag is not passed on: any onBidResult counts as a returned bid, and
            // only onBidFailed records a failure.
            applyBidResult(platform, true);
        }

        @Override
        public void onBidFailed(Platform platform) {
            applyBidResult(platform, false);
        }

        @Override
        public void restartLoad() {
        }
    };

    /**
     * Ids asked to bid in the current round; applyBidResult resolves once the result map has as
     * many entries. Both are keyed by posId, so a duplicate id counts once.
     */
    private Set<String> biddingIds = new HashSet<>();
    private HashMap<String, Boolean> biddingResults = new HashMap<>();
    private volatile boolean biddingTimedOut = false;
    //是否竞价循环结束标识
    private volatile boolean exhausted = false;
    //竞价循环处理的时候索引
    private int batchIndex;

    //处理竞价结果
    private void resolveBidding() {
        // Picks the best returned bid, compares it with the floor set by the cheapest fixed-price
        // tier, and notifies each bidder that answered. Bidders with no entry in biddingResults
        // get no result here; if they answer later, they are marked as timeouts.
        synchronized (this) {
            logMessage((posInfo == null ? AdManager.getInstance().getPlacementName(posType.getType()) : posInfo.posName) + "处理竞价结果...");
            if (biddingPlatforms != null && biddingPlatforms.size() > 0) {
                Platform bestBiddingPlatform = null;
                int maxBiddingPrice = 0;
                Platform defaultPlatform = null;
                int defaultPrice = Integer.MAX_VALUE;
                // Sorting by adPlatform fixes the order for ties: a bid must be strictly higher to
                // replace the leader, so the lower adPlatform value wins an equal bid.
                Collections.sort(biddingPlatforms, new Comparator<Platform>() {
                    @Override
                    public int compare(Platform o1, Platform o2) {
                        return o1.adPlatform > o2.adPlatform ? 1 : -1;
                    }
                });
                for (Platform platform : biddingPlatforms) {
                    if (biddingResults.containsKey(platform.posId) && biddingResults.get(platform.posId)) {
                        if(biddingResults.get(platform.posId)) {
                            logMessage((posInfo == null ? AdManager.getInstance().getPlacementName(posType.getType()) : posInfo.posName) +
                                    platform.posName + "竞价返回结果:"+ platform.biddingPrice);
                        }else{
                            logMessage((posInfo == null ? AdManager.getInstance().getPlacementName(posType.getType()) : posInfo.posName) +
                                    "竞价返回失败"+ platform.posName);
                        }
                        if (bestBiddingPlatform == null || platform.biddingPrice > bestBiddingPlatform.biddingPrice) {
                            bestBiddingPlatform = platform;
                        }
                    }else{
                        logMessage((posInfo == null ? AdManager.getInstance().getPlacementName(posType.getType()) : posInfo.posName) + "竞价超时");
                    }
                }
                Iterator<List<Platform>> iterator = posInfo.hierarchies.iterator();
                while (iterator.hasNext()) {
                    List<Platform> items = iterator.next();
                    if(items.size()>0){
                        // The floor is the lowest biddingPrice among tier heads that are
                        // fixed-price (basePrice 1); for example, tiers headed by prices 8 and 3
                        // give 3.
                        if (items.get(0).basePrice == 1 && items.get(0).biddingPrice < defaultPrice) {
                            defaultPrice = items.get(0).biddingPrice;
                            defaultPlatform = items.get(0);
                        }
                    }
                }
                if(defaultPlatform != null) {
                    logMessage((posInfo == null ? AdManager.getInstance().getPlacementName(posType.getType()) : posInfo.posName) + "当前最低价为:"+ defaultPrice+",posName:"+defaultPlatform.posName);
                }
                String adn = "";
                // Only mtg and gdt winners set maxBiddingPrice and adn; a winner on any other
                // platform leaves the price at 0.
                if (bestBiddingPlatform != null) {
                    if(bestBiddingPlatform.getPlatform() == GameConfigLoader.AdPlatform.mtg){
                        adn = "MTG";
                        maxBiddingPrice = bestBiddingPlatform.biddingPrice;
                    }else if(bestBiddingPlatform.getPlatform() == GameConfigLoader.AdPlatform.gdt){
                        adn = "YLH";
                        maxBiddingPrice = bestBiddingPlatform.biddingPrice;
                    }
                    logMessage((posInfo == null ? AdManager.getInstance().getPlacementName(posType.getType()) : posInfo.posName) + "竞价结果:"+ maxBiddingPrice+",adn:"+adn);
                }
                // Bids use a scale 100 times the tier price, hence the *100. With a floor of 6, a
                // best bid of 550 loses to 600: the winner is cleared, adn switches to the floor
                // unit's platform when that is mtg or gdt, and every answering bidder is told it
                // lost at 600.
                if(defaultPlatform != null && maxBiddingPrice< defaultPrice * 100){
                    maxBiddingPrice = defaultPrice * 100;
                    if(defaultPlatform.getPlatform() == GameConfigLoader.AdPlatform.mtg){
                        adn = "MTG";
                    }else if(defaultPlatform.getPlatform() == GameConfigLoader.AdPlatform.gdt){
                        adn = "YLH";
                    }
                    bestBiddingPlatform = null;
                }
                // The winner leaves biddingPlatforms and is placed into the tiers, so the
                // waterfall then loads it; losing and failed bidders stay in biddingPlatforms.
                Iterator<Platform> iteratorPlatform = biddingPlatforms.iterator();
                while (iteratorPlatform.hasNext()) {
                    Platform item = iteratorPlatform.next();
                    if(biddingResults.containsKey(item.posId)) {
                        if (biddingResults.get(item.posId)) {
                            if (item == bestBiddingPlatform) {
                                item.bidResult = BidResult.win(maxBiddingPrice, adn);
                                iteratorPlatform.remove();
                                reorderHierarchies(bestBiddingPlatform);
                            } else {
                                item.bidResult = BidResult.lose(maxBiddingPrice, adn);
                            }
                        } else {
                            item.bidResult = BidResult.fail(maxBiddingPrice, adn);
                        }
                        AdManager.getInstance().notifyPlatform(posType, item);
                    }
                }
            }
        }
    }

    //竞价请求，轮训次数控制
    private void nextRound() {
        // The round is counted before it starts, so retryOrFinish compares maxRounds against a
        // count that includes the round just ended.
        roundCount++;
        this.startBidding();
    }

    private void logMessage(String message){
    }

    //记录竞价结果，超时后返回的结果按超时处理
    private synchronized void applyBidResult(Platform platform, boolean success) {
        // Answers that arrive after the timeout get a timeout result with price 0 and are notified
        // at once, without touching the round's results.
        if (biddingTimedOut) {
            platform.bidResult = BidResult.timeout(0, "");
            AdManager.getInstance().notifyPlatform(posType, platform);
        } else {
            biddingResults.put(platform.posId, success);
            // When every requested id has answered, the timeout is cancelled and the round
            // resolves at once instead of waiting 2000 ms.
            if (biddingIds.size() == biddingResults.size() && !biddingTimedOut) {
                handler.removeCallbacks(biddingTimeoutTask);
                resolveBidding();
                loadFirstAvailable();
            }
        }
    }

    //竞价渠道ID存入，记录正在竞价ID
    private void addLoadingId(String posId) {
        loadingIds.add(posId);
    }

    //统计缓存数量，判断是否已满足缓存要求
    private boolean hasEnoughCache() {
        // Counts cached ads once per distinct posId across all tiers through
        // AdManager.getPlatformCount, split into priced (basePrice 1 or 2) and non-priced; on
        // banner placements only csj units count. Bidders moved out of the tiers are counted only
        // if they came back as winners. For example, totalCacheCount 3 with 1 priced and 1
        // non-priced cached gives false, while 2 priced and 1 non-priced gives true.
        List<String> ids = new ArrayList<>();
        int pricedCount = 0;
        int nonPricedCount = 0;
        if (posInfo != null) {
            Iterator<List<Platform>> iterator = posInfo.hierarchies.iterator();
            while (iterator.hasNext()) {
                List<Platform> items = iterator.next();
                for (Platform item : items) {
                    boolean has = false;
                    for (String str : ids) {
                        if (str.equals(item.posId)) {
                            has = true;
                        }
                    }
                    if (!has) {
                        ids.add(item.posId);
                        if (this.posInfo.posType == GameConfigLoader.AdType.banner.getType()) {
                            if (item.type == GameConfigLoader.AdPlatform.csj.getType()) {
                                if (item.basePrice == 1 || item.basePrice == 2) {
                                    pricedCount += AdManager.getInstance().getPlatformCount(item, posType);
                                } else {
                                    nonPricedCount += AdManager.getInstance().getPlatformCount(item, posType);
                                }
                            }
                        } else {
                            if (item.basePrice == 1 || item.basePrice == 2) {
                                pricedCount += AdManager.getInstance().getPlatformCount(item, posType);
                            } else {
                                nonPricedCount += AdManager.getInstance().getPlatformCount(item, posType);
                            }
                        }
                    }
                }
            }
        }
        // The stored counts feed the tier filters in loadNextBatch and loadFirstAvailable.
        priceCount = pricedCount;
        nonPriceCount = nonPricedCount;
        // With no posInfo both counts stay 0, so the result is false whenever minPriceCount is at
        // least 1.
        return (pricedCount >= minPriceCount && (pricedCount + nonPricedCount) >= maxPlatformCount);
    }

    /**
     * Ends a load cycle by cancelling the pending load timeout. It finishes if maxRounds rounds
     * have run or the cache is full; otherwise it starts another bidding round from the first
     * tier. With maxRounds 4, the end of the fourth round always finishes.
     */
    private void retryOrFinish() {
        loadResults.clear();
        loadingIds.clear();
        handler.removeCallbacks(loadTimeoutTask);
        if (roundCount >= maxRounds) {
            finishLoad();
        } else {
            if (hasEnoughCache()) {
                finishLoad();
            } else {
                batchIndex = 0;
                exhausted = false;
                nextRound();
            }
        }
    }

    //当前批次的渠道是否已全部返回且全部失败
    private boolean allLoadsFailed() {
        // A filled unit clears running, so its batch is not treated as failed, and the callers go
        // to retryOrFinish instead of the next batch.
        if (!running) {
            return false;
        }
        if (loadingIds.size() == loadResults.size()) {
            int failCount = 0;
            for (Map.Entry<String, Boolean> entry : loadResults.entrySet()) {
                if (!entry.getValue()) {
                    failCount++;
                }
            }
            // True only when every reported result is false; with no ids loading, both sizes are 0
            // and it is also true.
            if (failCount == loadResults.size()) {
                return true;
            }
        }
        return false;
    }

    //竞价请求函数
    private synchronized void loadPlatforms(List<Platform> platforms) {
        // Runs on the handler thread. All ids are registered before any request goes out, so a
        // callback arriving during the loop still passes isLoading, and the completeness check
        // compares against the full batch.
        if (platforms.size() > 0) {
            running = true;
            handler.removeCallbacks(loadTimeoutTask);
            // Restarting the load timeout for each batch gives every batch its own loadTimeoutMs
            // window.
            handler.postDelayed(loadTimeoutTask, this.loadTimeoutMs);
            loadingIds.clear();
            loadResults.clear();
            for (Platform platform : platforms) {
                addLoadingId(platform.posId);
            }
            for (Platform platform : platforms) {
                AdManager.getInstance().notifyPlatformBidAt(posType, platform, this, platform.basePrice);
            }
        }
    }

    /**
     * Inserts the winning bidder into the tiers by its rounded price, comparing
     * Math.round(biddingPrice / 100.0) with each tier's first price from the top. An equal price
     * joins the front of that tier; a higher one opens a new tier just before it. For example,
     * with tiers 8, 6, 3, a bid of 720 (7) gives 8, [winner], 6, 3, and 550 (6) joins the front of
     * tier 6. A bid that rounds below every tier is not inserted.
     */
    private void reorderHierarchies(Platform bestPlatform) {
        List<List<Platform>> list = new ArrayList<>();
        boolean insert = false;
        int i=0;
        while (!insert && i < posInfo.hierarchies.size()) {
            int hierarchyPrice = posInfo.hierarchies.get(i).get(0).biddingPrice;
            if (Math.round(bestPlatform.biddingPrice/ 100.0) == hierarchyPrice) {
                List<Platform> hierarchy = new ArrayList<>();
                hierarchy.add(bestPlatform);
                hierarchy.addAll(posInfo.hierarchies.get(i));
                list.add(hierarchy);
                i++;
                insert =true;
            } else if (Math.round(bestPlatform.biddingPrice / 100.0) > hierarchyPrice) {
                List<Platform> hierarchy = new ArrayList<>();
                hierarchy.add(bestPlatform);
                list.add(hierarchy);
                insert = true;
            } else {
                list.add(posInfo.hierarchies.get(i));
                i++;
            }
        }
        // Appends the untouched tiers that follow the insertion point.
        if (i < posInfo.hierarchies.size()) {
            list.addAll(posInfo.hierarchies.subList(i, posInfo.hierarchies.size()));
        }
        posInfo.hierarchies = list;
    }

    //按顺序逐个拉取AdManager返回的渠道
    public void start(ResultListener listener) {
        // Opens sequential mode: the first platform from AdManager's list for this type is loaded,
        // and batchIndex 1 makes loadNextBatch continue one platform at a time through that list.
        // An empty list sends nothing, but the listener stays set.
        this.listener = listener;
        batchIndex = 0;
        exhausted = false;
        List<Platform> batch = new ArrayList<>();
        List<Platform> platforms = AdManager.getInstance().getPlatforms(posType);
        if (platforms.size() > 0) {
            batch.add(platforms.get(batchIndex));
            Message message = handler.obtainMessage();
            message.what = MSG_LOAD_PLATFORMS;
            message.obj = batch;
            handler.sendMessage(message);
            batchIndex++;
        }
    }

    //重新请求竞价
    @Override
    public void restartLoad(){
        // Starts a shorter cycle of at most 2 rounds, and only when hasEnoughCache reports the
        // cache short; that call also refreshes the counts the tier filters read.
        if (posInfo != null && posInfo.posType != GameConfigLoader.AdType.splash.getType()) {
            roundCount = 0;
            maxRounds = 2;
            batchIndex = 0;
            exhausted = false;
            if (!hasEnoughCache()) {
                nextRound();
            }
        }
    }

    //true:代表该渠道竞价中 false反之
    private boolean isLoading(String posId) {
        for (String str : loadingIds) {
            if (posId.equals(str))
                return true;
        }
        return false;
    }


    //拉取失败回调
    @Override
    public synchronized void onBidFailed(Platform platform) {
        // A failed defaultStrategy unit moves straight to the next batch. Other units are recorded
        // as false. Once the whole batch has reported, an all-failed batch moves to the next one;
        // otherwise, or once exhausted, retryOrFinish runs after 2 seconds on the handler thread.
        if (platform != null) {
            String posId = platform.posId;
            if (platform.defaultStrategy) {
                if (isLoading(posId)) {
                    loadNextBatch();
                }
            } else {
                if (isLoading(posId)) {
                    loadResults.put(posId, false);

                    if (loadResults.size() == loadingIds.size()) {
                        if (allLoadsFailed() && !exhausted) {
                            loadNextBatch();
                        } else {
                            // Cancelling the load timeout stops it from also advancing the batch
                            // during the 2-second wait.
                            handler.removeCallbacks(loadTimeoutTask);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    retryOrFinish();
                                }
                            }, 2000L);
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the first tier, from the top, that has any unit passing the same filters as
     * loadNextBatch, except that a non-priced unit needs adShowCount below limit with no
     * zero-shows exception. hierarchyIndex is set one past that tier so loadNextBatch continues
     * below it; if no tier has an eligible unit, the cycle goes to retryOrFinish.
     */
    private void loadFirstAvailable() {
        try {
            List<Platform> platforms = new ArrayList<Platform>();
            Iterator<List<Platform>> iterator = this.posInfo.hierarchies.iterator();
            while (iterator.hasNext()) {
                List<Platform> items = iterator.next();
                for (Platform item : items) {
                    if (item.basePrice == 2) {
                        platforms.add(item);
                    } else if (item.basePrice == 1 && item.adShowCount < item.limit) {
                        platforms.add(item);
                    } else if (item.basePrice == 0 && this.nonPriceCount < this.nonPriceLimit && item.adShowCount < item.limit) {
                        if (this.posInfo.posType == GameConfigLoader.AdType.banner.getType()) {
                            if (item.type == GameConfigLoader.AdPlatform.gdt.getType() || item.type == GameConfigLoader.AdPlatform.mtg.getType()) {
                                if (item.failCount <= 5) {
                                    platforms.add(item);
                                }
                            } else {
                                platforms.add(item);
                            }
                        } else {
                            platforms.add(item);
                        }
                    }
                }
                // platforms is not reset between tiers, but the method returns at the first tier
                // that adds anything, so it only holds that tier's units.
                if (platforms.size() > 0) {
                    Message message = handler.obtainMessage();
                    message.what = MSG_LOAD_PLATFORMS;
                    message.obj = platforms;
                    handler.sendMessage(message);
                    hierarchyIndex = this.posInfo.hierarchies.indexOf(items) + 1;
                    return;
                }
            }
            retryOrFinish();
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    //普通广告竞价结果回调
    @Override
    public synchronized void onBidResult(Platform platform, boolean success) {
        // Handles load answers. For normal units, the answer is recorded, and once the batch has
        // fully reported, the next batch or a delayed retryOrFinish follows, as in onBidFailed. A
        // true entry clears running, so the load timeout no longer advances.
        if (platform == null) {
            return;
        }
        if (!platform.defaultStrategy) {
            if (isLoading(platform.posId)) {
                if (success) {
                    loadResults.put(platform.posId, false);
                } else {
                    // Banner answers from platforms other than csj are always recorded as false
                    // and never clear running, matching the class rule.
                    if (!(posInfo.posType == GameConfigLoader.AdType.banner.getType() && platform.type != GameConfigLoader.AdPlatform.csj.getType())) {
                        loadResults.put(platform.posId, true);
                        running = false;
                    } else {
                        loadResults.put(platform.posId, false);
                    }
                }
                if (loadResults.size() == loadingIds.size()) {
                    if (allLoadsFailed() && !exhausted)
                        loadNextBatch();
                    else {
                        handler.removeCallbacks(loadTimeoutTask);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                retryOrFinish();
                            }
                        }, 2000L);
                    }
                }
            }
        } else {
            // For defaultStrategy units, an unsuccessful answer is dropped unless the unit is in
            // the current batch; any other answer marks the unit as filled and hands it to the
            // listener.
            if (!success && !isLoading(platform.posId)) {
                return;
            }
            loadResults.put(platform.posId, true);
            running = false;
            if (listener != null) {
                listener.onPlatformResult(platform);
            }
        }
    }
}
