/*
 * Drives the SDK in built-in mode through a GameHost and its local server. Each test starts
 * builtin-game, waits for INIT_FINISHED and lets 5 000 ms pass so the first loads can finish. It
 * then calls an AdController entry point through host.play and compares the events the game
 * received. The cached helper asks AdManager how many ads it holds for the first platform of a
 * position's first tier, which shows whether a position was loaded again after a show.
 */
package com.mellador.unionsdk;

import static com.mellador.unionsdk.utils.EventName.FEED_FAILED;
import static com.mellador.unionsdk.utils.EventName.INIT_FINISHED;
import static com.mellador.unionsdk.utils.EventName.INTERSTITIAL_CLOSE;
import static com.mellador.unionsdk.utils.EventName.INTERSTITIAL_SHOW;
import static com.mellador.unionsdk.utils.EventName.REWARD_CLOSE;
import static com.mellador.unionsdk.utils.EventName.REWARD_SHOW;
import static com.mellador.unionsdk.utils.EventName.REWARD_VERIFY;
import static com.mellador.unionsdk.utils.EventName.SPLASH_FAILED;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellador.unionsdk.ad.AdController;
import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.ad.GameConfigLoader.AdType;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.Platform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import example.GameActivity;
import example.GameHost;

/**
 * Built-in mode end to end: the server's units say "wonder", and Klein serves the reward-video and
 * interstitial positions of the game file.
 */
@RunWith(RobolectricTestRunner.class)
public class BuiltInModeTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh host, while
     * AdController is one instance shared by all of them.
     */
    private final GameHost host = new GameHost();
    private final AdController ads = AdController.getInstance();
    private GameActivity game;

    @Before
    public void startGame() {
        game = host.start("builtin-game");
        assertTrue(host.waitForEvent(INIT_FINISHED));
        host.advance(5_000);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private int cached(int posIndex, AdType type) {
        // posInfo index 0 is the reward position and index 1 the interstitial one, as the tests
        // below use them.
        Platform platform = game.game.posInfo.get(posIndex).hierarchies.get(0).get(0);
        return AdManager.getInstance().getPlatformCount(platform, type);
    }

    @Test
    public void initRunsTheChainAndKleinCachesEachPosition() {
        // Init makes exactly four requests, in this order: the blocked-user check, one carrying
        // the uuid, the units request with setting id s-builtin, and the game file.
        assertEquals(4, host.server.requests().size());
        assertTrue(host.server.requests().get(0).startsWith("POST /common/user_op/is_bl_opi"));
        assertTrue(host.server.requests().get(1).contains("uuid="));
        assertTrue(host.server.requests().get(2).contains("setting_id=s-builtin"));
        assertEquals("GET /union_sdk/v1.1/pro/game/builtin.json", host.server.requests().get(3));
        assertEquals(asList(INIT_FINISHED), game.events);
        Game.PosInfo reward = game.game.posInfo.get(0);
        assertEquals(101, reward.id);
        // Each Klein position holds one loaded ad once the 5 000 ms have passed.
        assertEquals(1, cached(0, AdType.rewardVideo));
        assertEquals(1, cached(1, AdType.interstitial));
    }

    @Test
    public void rewardVideoShowsVerifiesClosesAndLoadsAgain() {
        assertEquals(asList(REWARD_SHOW, REWARD_VERIFY, REWARD_CLOSE), host.play(ads::showRewardVideoAd, 5_000));
        // A count above zero after the close shows the position was loaded again, so showRewardAd
        // then finds an ad to play.
        assertTrue(cached(0, AdType.rewardVideo) > 0);
        assertEquals(asList(REWARD_SHOW, REWARD_VERIFY, REWARD_CLOSE), host.play(ads::showRewardAd, 5_000));
    }

    @Test
    public void showInterstitialAdShowsTheInterstitial() {
        assertEquals(asList(INTERSTITIAL_SHOW, INTERSTITIAL_CLOSE), host.play(ads::showInterstitialAd, 5_000));
    }

    @Test
    public void unservedTypesEndAtTheirTimeouts() {
        // Banner gives no event even after 11 000 ms, while splash and feed, through every entry
        // point, report their failed events within 5 000 ms.
        assertEquals(Collections.emptyList(), host.play(ads::showBannerAd, 11_000));
        assertEquals(asList(SPLASH_FAILED), host.play(ads::showSplashAd, 5_000));
        assertEquals(asList(SPLASH_FAILED), host.play(ads::showSplashAdNow, 5_000));
        assertEquals(asList(FEED_FAILED), host.play(ads::showFeedAd, 5_000));
        assertEquals(asList(FEED_FAILED), host.play(() -> ads.showFeedAdWithSize(300, 200), 5_000));
    }

    @Test
    public void destroyAdsInitialisesTheAdaptersAgain() {
        // A full reward cycle after destroyAds shows that the adapters were set up again.
        host.play(ads::destroyAds, 1_000);
        assertEquals(asList(REWARD_SHOW, REWARD_VERIFY, REWARD_CLOSE), host.play(ads::showRewardVideoAd, 5_000));
    }
}
