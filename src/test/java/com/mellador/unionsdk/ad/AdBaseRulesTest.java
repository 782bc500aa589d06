/*
 * Exercises the shared ad-cache and reporting rules of AdBase through KleinPlatform. Each test
 * first starts a game without the config chain, so ad views have a content view to be added to.
 * Each test also gets its own KleinPlatform whose reportEvent records event names in sent instead
 * of sending them, so the events that pass the once-per-show rules can be compared as a list. Ads
 * are added and taken by pos id, and the tests check which entries survive, the order they come
 * out in, and how taking them locks against a concurrent add.
 */
package com.mellador.unionsdk.ad;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.mellador.unionsdk.ad.GameConfigLoader.AdType;
import com.mellador.unionsdk.callback.BidCallback;
import com.mellador.unionsdk.model.Platform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import example.GameActivity;

@RunWith(RobolectricTestRunner.class)
public class AdBaseRulesTest {
    private static final String IMPRESSION = "ad_impression", CLICK = "ad_click";
    private final List<String> sent = new ArrayList<>();
    private KleinPlatform klein;
    private GameActivity game;

    @Before
    public void setUp() {
        game = KleinPlatformTest.startWithoutChain();
        // Overriding reportEvent keeps reports local; every other method is KleinPlatform's own.
        klein = new KleinPlatform() {
            @Override
            protected void reportEvent(String posId, String event) {
                sent.add(event);
            }
        };
    }

    @Test
    public void aBasePriceZeroAdNeverReplacesOneAlreadyCached() {
        // The second zero-base-price ad is dropped because one is already cached under c, while
        // the priced one is kept and comes out after the first.
        klein.cacheAd("c", "first", 0);
        klein.cacheAd("c", "second", 0);
        klein.cacheAd("c", "priced", 1);
        assertEquals("first", klein.takeCached("c"));
        assertEquals("priced", klein.takeCached("c"));
        // The reward and interstitial queues follow the same rule even at a price of 99, so each
        // holds one entry and a second poll gives null.
        klein.addRewardVideoAd("r", "first", 0, 1);
        klein.addRewardVideoAd("r", "second", 0, 99);
        klein.addInterstitialAd("i", "first", 0, 1);
        klein.addInterstitialAd("i", "second", 0, 99);
        assertEquals("first", klein.pollRewardVideoAd("r").thirdPartAd);
        assertEquals("first", klein.pollInterstitialAd("i").thirdPartAd);
        assertNull(klein.pollRewardVideoAd("r"));
        assertNull(klein.pollInterstitialAd("i"));
    }

    @Test
    public void theHighestPricedAdIsServedFirstAndEqualPricesKeepTheirOrder() {
        // Prices 30, 50, 10, 30 come out as ad1 at 50, then ad0 and ad3 at 30 in the order they
        // were added, then ad2 at 10.
        int[] prices = {30, 50, 10, 30};
        for (int i = 0; i < prices.length; i++) {
            klein.addRewardVideoAd("r", "ad" + i, 1, prices[i]);
            klein.addInterstitialAd("i", "ad" + i, 1, prices[i]);
        }
        for (String expected : asList("ad1", "ad0", "ad3", "ad2")) {
            assertEquals(expected, klein.pollRewardVideoAd("r").thirdPartAd);
            assertEquals(expected, klein.pollInterstitialAd("i").thirdPartAd);
        }
    }

    @Test
    public void pollingWaitsWhileAnAddHoldsTheCache() throws Exception {
        klein.addRewardVideoAd("r", "reward", 1, 1);
        klein.addInterstitialAd("i", "interstitial", 1, 1);
        List<Object> polled = new ArrayList<>();
        // The poller takes from both queues while the test holds klein's monitor.
        Thread poller = new Thread(() -> polled.add(klein.pollRewardVideoAd("r").thirdPartAd + " " + klein.pollInterstitialAd("i").thirdPartAd));
        synchronized (klein) { // as an add running on a network's thread does
            poller.start();
            poller.join(300);
            // Still nothing after 300 ms, so polling waits on the same monitor an add holds; once
            // the monitor is released, both polls finish.
            assertTrue(polled.isEmpty());
        }
        poller.join();
        assertEquals(asList("reward interstitial"), polled);
    }

    @Test
    public void removeAdViewsTakesOffTheAdContainersAndLeavesTheGameLayout() {
        ViewGroup content = game.findViewById(android.R.id.content);
        int own = content.getChildCount();
        // Creating a KleinPlatform for banner and feed adds one container per type to the content
        // view, as the count right after shows.
        KleinPlatform banners = new KleinPlatform() {
            @Override
            protected AdType[] getAdTypes() {
                return new AdType[]{AdType.banner, AdType.feed};
            }
        };
        assertEquals(own + 2, content.getChildCount());
        // removeAdViews removes those two containers and leaves the game's own children.
        banners.removeAdViews();
        assertEquals(own, content.getChildCount());
    }

    @Test
    public void shouldLoadAnswersTheFirstRequestFromTheCache() {
        List<String> answers = new ArrayList<>();
        BidCallback callback = new BidCallback() {
            @Override
            public void onBidResult(Platform p, boolean success) {
                answers.add(p.posId + " " + success);
            }

            @Override
            public void onBidFailed(Platform p) {
                answers.add(p.posId + " failed");
            }

            @Override
            public void restartLoad() {
            }
        };
        // Adding and then polling leaves the interstitial queue empty, so the first request must
        // load.
        klein.addInterstitialAd("interstitial", "ad", 1, 1);
        klein.pollInterstitialAd("interstitial");
        assertTrue(klein.shouldLoad(BidLoaderRulesTest.p(8, "interstitial", 1, 1, 1), 0, AdType.interstitial, callback));
        klein.addInterstitialAd("interstitial", "ad", 1, 1);
        klein.addRewardVideoAd("rewardVideo", "ad", 1, 1);
        klein.cacheAd("banner", "ad", 1);
        // With an ad cached for each type, the first request is answered from the cache through
        // onBidResult with success and does not load.
        for (AdType type : asList(AdType.rewardVideo, AdType.interstitial, AdType.banner)) {
            Platform p = BidLoaderRulesTest.p(8, type.name(), 1, 1, 1);
            assertFalse(klein.shouldLoad(p, 0, type, callback));
            assertTrue(klein.shouldLoad(p, 1, type, callback)); // later requests load anyway
        }
        assertEquals(asList("rewardVideo true", "interstitial true", "banner true"), answers);
    }

    @Test
    public void uniqueEventsAndImpressionsAreReportedOncePerShow() {
        // Over two rounds, reward and interstitial impressions are sent in the first round only,
        // while the banner impression and the reward click are sent in both.
        for (int i = 0; i < 2; i++) {
            klein.reportAdEvent(AdType.rewardVideo, "k", IMPRESSION);
            klein.reportAdEvent(AdType.interstitial, "k", IMPRESSION);
            klein.reportAdEvent(AdType.banner, "k", IMPRESSION);
            klein.reportAdEvent(AdType.rewardVideo, "k", CLICK);
        }
        assertEquals(asList(IMPRESSION, IMPRESSION, IMPRESSION, CLICK, IMPRESSION, CLICK), sent);
        // reportUniqueEvent sets only the flag of the type it names.
        klein.reportUniqueEvent(AdType.rewardVideo, "klein_ad_click", "k");
        klein.reportUniqueEvent(AdType.banner, "klein_ad_click", "k");
        assertTrue(klein.rewardVideoReported && klein.bannerReported);
        assertFalse(klein.interstitialReported || klein.splashReported || klein.feedReported);
        // Set by hand so that the reset done by showInterstitial can be seen.
        klein.interstitialReported = true;

        // Null ads under k are enough for the show calls to reset the flags.
        klein.addRewardVideoAd("k", null, 1, 1);
        klein.addInterstitialAd("k", null, 1, 1);
        klein.showRewardVideo(null, "k", "k");
        klein.showInterstitial(null, "k", "k");
        assertFalse(klein.rewardVideoReported || klein.interstitialReported);
        assertTrue(klein.bannerReported); // only reward video and interstitial flags are reset
        sent.clear();
        // After the shows, reward and interstitial impressions are sent again.
        klein.reportAdEvent(AdType.rewardVideo, "k", IMPRESSION);
        klein.reportAdEvent(AdType.interstitial, "k", IMPRESSION);
        assertEquals(asList(IMPRESSION, IMPRESSION), sent);
    }

    @Test
    public void mapEventNameGivesEachNetworkItsOwnEventsAndNothingForOthers() {
        String[][] networks = {{AdBase.UNION, "union"}, {AdBase.TSA, "tsa"}, {AdBase.KS, "ks"}, {AdBase.MTG, "mtg"},
                {AdBase.KLEIN, "klein"}, {AdBase.BAIDU, "baidu"}, {AdBase.SIGMOB, "sigmob"}, {AdBase.INMOBI, "inmobi"}};
        for (String[] n : networks) {
            for (String event : asList("ad_request", "ad_fill", IMPRESSION, CLICK)) {
                // Each network prefixes the four tracked events with its own name; ad_show maps to
                // an empty name, and so does an unknown network.
                assertEquals(n[1] + "_" + event, klein.mapEventName(event, n[0]));
            }
            assertEquals("", klein.mapEventName("ad_show", n[0]));
        }
        assertEquals("", klein.mapEventName("ad_fill", "Other"));
    }
}
