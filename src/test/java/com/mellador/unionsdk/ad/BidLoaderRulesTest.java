/*
 * Checks BidLoader's rules for a position: which units of its hierarchies go into a batch, how it
 * walks hierarchies as loads fail, when it judges the cache enough, and how bidding answers settle
 * and reorder the hierarchies. Helpers build Platform units and PosInfo configs and read private
 * fields by reflection. They also wait on the loader's own handler, so loadingIds is read only
 * after the messages already queued there have run. Bidding answers go straight to the loader's
 * private biddingCallback. The cache checks go through the adapters that AdManager holds after
 * init.
 */
package com.mellador.unionsdk.ad;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.mellador.unionsdk.ad.GameConfigLoader.AdPlatform;
import com.mellador.unionsdk.ad.GameConfigLoader.AdType;
import com.mellador.unionsdk.callback.BidCallback;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BidLoaderRulesTest {
    static final int GDT = 1, CSJ = 2, MTG = 3, KLEIN = 8;

    /**
     * The unit's type and adPlatform share one code, and its posId and posName share one id. In
     * these cases basePrice 1 marks a priced unit and 0 a non-priced one. The price is the
     * biddingPrice, which the auction reads in hundredths: 1250 ranks as 12.5.
     */
    static Platform p(int type, String id, int basePrice, int price, int limit) {
        Platform p = new Platform();
        p.type = p.adPlatform = type;
        p.posId = p.posName = id;
        p.basePrice = basePrice;
        p.biddingPrice = price;
        p.limit = limit;
        return p;
    }

    @SafeVarargs
    static Game.PosInfo pos(AdType type, int total, int nonPrice, List<Platform>... tiers) {
        Game.PosInfo info = new Game.PosInfo();
        info.posType = type.getType();
        info.posName = type.name();
        info.totalCacheCount = total;
        info.nonPriceCacheCount = nonPrice;
        info.hierarchies = new ArrayList<>();
        for (List<Platform> tier : tiers) {
            // Each tier is copied into an ArrayList because asList gives fixed-size lists, and the
            // loader adds bidders to tiers and removes them.
            info.hierarchies.add(new ArrayList<>(tier));
        }
        return info;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /**
     * Picks the adapter whose class is the platform's class. If none matches, for example before
     * AdManager.init, it throws an AssertionError naming the platform.
     */
    static AdBase adapter(AdPlatform platform) throws Exception {
        for (AdBase a : BidLoaderRulesTest.<AdBase[]>field(AdManager.getInstance(), "adapters")) {
            if (a.getClass() == platform.getPlatformClass()) {
                return a;
            }
        }
        throw new AssertionError(platform);
    }

    /** The ids being loaded, once the loader's thread has handled what was sent to it. */
    static List<String> loading(BidLoader loader) throws Exception {
        // The handler runs messages in order, so once this countDown runs, everything sent to the
        // loader earlier has been handled; five seconds without it fails the check.
        CountDownLatch handled = new CountDownLatch(1);
        BidLoaderRulesTest.<Handler>field(loader, "handler").post(handled::countDown);
        assertTrue(handled.await(5, TimeUnit.SECONDS));
        return new ArrayList<>(BidLoaderRulesTest.<List<String>>field(loader, "loadingIds"));
    }

    static String names(List<List<Platform>> tiers) {
        List<List<String>> out = new ArrayList<>();
        for (List<Platform> tier : tiers) {
            List<String> ids = new ArrayList<>();
            tier.forEach(p -> ids.add(p.posId));
            out.add(ids);
        }
        return out.toString();
    }

    /**
     * p1x and nx have already been shown as often as their limit allows (1 of 1), while p1 has
     * room (1 of 2). g5 has 5 failures; g6, m6 and c6 have 6.
     */
    private static List<Platform> mixture() {
        Platform p1 = p(CSJ, "p1", 1, 0, 2), p1x = p(CSJ, "p1x", 1, 0, 1), n = p(CSJ, "n", 0, 0, 1),
                nx = p(CSJ, "nx", 0, 0, 1), g5 = p(GDT, "g5", 0, 0, 9), g6 = p(GDT, "g6", 0, 0, 9), m6 = p(MTG, "m6", 0, 0, 9),
                c6 = p(CSJ, "c6", 0, 0, 9);
        p1.adShowCount = p1x.adShowCount = nx.adShowCount = 1;
        g5.failCount = 5;
        g6.failCount = m6.failCount = c6.failCount = 6;
        return asList(p1, p1x, n, nx, g5, g6, m6, c6);
    }

    /** The first batch of a new loader or, when later, the batch after a first hierarchy failed. */
    private static List<String> batch(AdType type, int nonPriceLimit, boolean later) throws Exception {
        Platform first = p(CSJ, "first", 1, 0, 1);
        BidLoader loader = new BidLoader(type, later
                ? pos(type, 2, nonPriceLimit, asList(first), mixture()) : pos(type, 2, nonPriceLimit, mixture()));
        if (later) {
            assertEquals(asList("first"), loading(loader));
            loader.onBidFailed(first);
        }
        return loading(loader);
    }

    @Test
    public void batchTakesUnitsByBasePriceLimitNonPriceLimitAndTheBannerFailureRule() throws Exception {
        for (boolean later : new boolean[]{false, true}) {
            // For banners the batch is expected to keep g5 and the csj c6 but drop the gdt and mtg
            // units with 6 failures. A non-price limit of 0 leaves only the priced p1. Reward
            // video keeps every unit that still has shows left.
            assertEquals(asList("p1", "n", "g5", "c6"), batch(AdType.banner, 2, later));
            assertEquals(asList("p1"), batch(AdType.banner, 0, later));
            assertEquals(asList("p1", "n", "g5", "g6", "m6", "c6"), batch(AdType.rewardVideo, 2, later));
        }
    }

    @Test
    public void walkSkipsHierarchiesWithNothingToLoadAndStartsAnotherRoundAfterTheLast() throws Exception {
        Platform b = p(GDT, "b", 1, 0, 1), d = p(CSJ, "d", 1, 0, 1);
        BidLoader loader = new BidLoader(AdType.banner, pos(AdType.banner, 1, 1,
                asList(p(CSJ, "a", 1, 0, 0)), asList(b), asList(p(CSJ, "c", 1, 0, 0)), asList(d)));
        // Units a and c have limit 0, so their hierarchies are skipped and the walk starts at b.
        assertEquals(asList("b"), loading(loader));
        loader.onBidResult(b, false); // a loaded gdt banner counts as failed
        assertEquals(asList("d"), loading(loader));
        loader.onBidResult(d, true); // a true flag is a failed load; past the last hierarchy a round starts
        assertEquals(asList("b"), loading(loader));
        loader.onBidFailed(b);
        assertEquals(asList("d"), loading(loader));
        loader.onBidResult(d, false); // a loaded csj banner ends the walk
        assertEquals(asList("d"), loading(loader));
    }

    /** restartLoad asks for a new round only when the cache is not enough. */
    private static boolean enough(BidLoader loader) throws Exception {
        loader.restartLoad();
        return BidLoaderRulesTest.<Integer>field(loader, "roundCount") == 0;
    }

    @Test
    public void cacheIsEnoughWithAPricedAdAndTheTotalCountingEachIdOnceAndForBannersOnlyCsj() throws Exception {
        // init runs before the adapter lookups, so cacheAd and addRewardVideoAd reach the adapters
        // AdManager holds.
        KleinPlatformTest.startWithoutChain();
        AdManager.getInstance().init();
        BidLoader banner = new BidLoader(AdType.banner, pos(AdType.banner, 3, 1,
                asList(p(CSJ, "ec", 1, 0, 0)), asList(p(GDT, "eg", 1, 0, 0)), asList(p(CSJ, "en", 0, 0, 0))));
        adapter(AdPlatform.gdt).cacheAd("eg", "ad", 1);
        // Only the gdt unit eg is cached, and for a banner it does not count.
        assertFalse(enough(banner));
        adapter(AdPlatform.csj).cacheAd("en", "ad", 1);
        assertFalse(enough(banner)); // no priced ad
        adapter(AdPlatform.csj).cacheAd("ec", "ad", 1);
        assertTrue(enough(banner)); // a banner needs one ad whatever totalCacheCount says

        Platform k = p(GDT, "rk", 1, 0, 0);
        BidLoader reward = new BidLoader(AdType.rewardVideo, pos(AdType.rewardVideo, 2, 1,
                asList(k), asList(k, p(GDT, "rn", 0, 0, 0))));
        adapter(AdPlatform.gdt).addRewardVideoAd("rk", "ad", 1, 1);
        assertFalse(enough(reward)); // rk counts once
        adapter(AdPlatform.gdt).addRewardVideoAd("rn", "ad", 1, 1);
        assertTrue(enough(reward));
    }

    /** Units priced 15, 12 and 5 with an mtg bidder bidding bid and a gdt one bidding 300. */
    private static String auction(int bid) throws Exception {
        Platform w = p(MTG, "w", 2, bid, 0), x = p(GDT, "x", 2, 300, 0);
        Game.PosInfo info = pos(AdType.rewardVideo, 2, 1, asList(p(CSJ, "a", 1, 15, 0), w),
                asList(p(CSJ, "b", 1, 12, 1)), asList(x, p(GDT, "c", 1, 5, 1)));
        BidLoader loader = new BidLoader(AdType.rewardVideo, info);
        BidCallback bids = field(loader, "biddingCallback");
        bids.onBidResult(x, true);
        bids.onBidResult(w, false); // the flag is ignored: any answer is a bid
        assertEquals(BidResult.LOSE, x.bidResult.status);
        // Joins w's status, price and adn, the hierarchy ids after the auction (bidders taken out
        // of their original tiers), and the ids then loading.
        return w.bidResult.status + " " + w.bidResult.price + " " + w.bidResult.adn + " "
                + names(info.hierarchies) + loading(loader);
    }

    @Test
    public void bidBelowTheFloorLosesAndTheWinnerJoinsOrPrecedesTheHierarchyOfItsRoundedPrice() throws Exception {
        // 12.5 rounds to 13: a hierarchy of its own before 12, loaded first as basePrice 2
        assertEquals("1 1250 MTG [[a], [w], [b], [c]][w]", auction(1250));
        // 500 ranks as 5, equal to c's price, so w joins c's hierarchy ahead of c, and loading
        // starts at b.
        assertEquals("1 500 MTG [[a], [b], [w, c]][b]", auction(500));
        assertEquals("2 500 YLH [[a], [b], [c]][b]", auction(499)); // under gdt unit c's floor 5
    }

    @Test
    public void bidsNotBackWithinTwoSecondsSettleAsTimeouts() throws Exception {
        Platform w = p(MTG, "w", 2, 900, 0), x = p(GDT, "x", 2, 800, 0);
        Game.PosInfo info = pos(AdType.rewardVideo, 2, 1, asList(p(CSJ, "a", 1, 5, 1), w, x));
        BidLoader loader = new BidLoader(AdType.rewardVideo, info);
        BidCallback bids = field(loader, "biddingCallback");
        bids.onBidResult(w, true);
        // Idling 1999 ms runs only main-looper tasks due before the two-second mark. The sleep
        // lets the loader's thread act, so a null bidResult shows that nothing settled early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        Thread.sleep(50);
        synchronized (loader) {
            assertNull(w.bidResult);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // After the last millisecond the timeout is due. The loop polls up to about five seconds
        // for the loader to start loading the winner.
        for (int i = 0; i < 500 && loading(loader).isEmpty(); i++) {
            Thread.sleep(10);
        }
        synchronized (loader) {
            assertEquals(BidResult.WIN, w.bidResult.status);
            assertNull(x.bidResult);
        }
        bids.onBidResult(x, true);
        // An answer arriving after settlement is recorded as a timeout with price 0, not as a bid.
        assertEquals(BidResult.TIMEOUT, x.bidResult.status);
        assertEquals(0, x.bidResult.price);
        // w's 900 ranks as 9, above a's 5, so w gets its own hierarchy first, and x is gone from
        // the hierarchies.
        assertEquals("[[w], [a]]", names(info.hierarchies));
    }
}
