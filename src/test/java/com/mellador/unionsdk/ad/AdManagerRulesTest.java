/*
 * Tests AdManager's selection and show rules on positions built in the test itself. setUp starts a
 * game without the config chain, clears the noAd flag, runs init and drains the main looper; the
 * helpers then hand one or more Game.PosInfo to initialize. selectPlatform is private and is
 * reached by reflection. Ad loads complete in real time, so tests alternate idling the looper with
 * short sleeps. AdManager is one shared instance, so every test leaves noAd cleared for the next.
 */
package com.mellador.unionsdk.ad;

import static com.mellador.unionsdk.ad.BidLoaderRulesTest.CSJ;
import static com.mellador.unionsdk.ad.BidLoaderRulesTest.KLEIN;
import static com.mellador.unionsdk.ad.BidLoaderRulesTest.p;
import static com.mellador.unionsdk.ad.BidLoaderRulesTest.pos;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.mellador.unionsdk.ad.GameConfigLoader.AdPlatform;
import com.mellador.unionsdk.ad.GameConfigLoader.AdType;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.EventName;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import example.GameActivity;

@RunWith(RobolectricTestRunner.class)
public class AdManagerRulesTest {
    private final AdManager manager = AdManager.getInstance();
    private GameActivity game;

    @Before
    public void setUp() {
        game = KleinPlatformTest.startWithoutChain();
        manager.setNoAd(false);
        manager.init();
        // idle runs the tasks init posted, before any test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        manager.setNoAd(false);
    }

    private void initialize(Game.PosInfo... positions) {
        Game g = new Game();
        g.posInfo = asList(positions);
        manager.initialize(game, g);
    }

    @SafeVarargs
    private final Game.PosInfo position(long id, AdType type, List<Platform>... tiers) {
        Game.PosInfo info = pos(type, 1, 2, tiers);
        info.id = id;
        initialize(info);
        return info;
    }

    /**
     * repellingTime is in seconds: with 4 s, a last show 4 000 ms ago still counts as cooling,
     * while one 5 000 ms ago does not.
     */
    private static Platform unit(String id, int basePrice, int repellingTime, long lastTime, int limit, int shown) {
        Platform p = p(CSJ, id, basePrice, 0, limit);
        p.repellingTime = repellingTime;
        p.lastTime = lastTime;
        p.adShowCount = shown;
        return p;
    }

    @Test
    public void selectPlatformSkipsCoolingFullAndLastFailedUnitsUnlessPricedOrAloneInTheTier() throws Exception {
        Method select = AdManager.class.getDeclaredMethod("selectPlatform", long.class, int.class, long.class);
        select.setAccessible(true);
        long now = SystemClock.uptimeMillis();
        Platform ok = unit("ok", 0, 4, now - 5_000, 0, 0);
        // cooling showed 4 000 ms ago with a 4 s cooling time, and full has reached its limit of 2
        // shows, so ok, shown 5 000 ms ago, is chosen.
        Game.PosInfo info = position(7301, AdType.splash, asList(unit("cooling", 0, 4, now - 4_000, 9, 0),
                unit("full", 0, 0, now - 100_000, 2, 2), ok));
        assertSame(ok, select.invoke(manager, 7301L, 3, now));

        // A base price above zero wins even though the unit showed just now and is past its limit
        // of one show.
        Platform priced = unit("priced", 1, 4, now, 1, 3);
        info.hierarchies = asList(asList(unit("cooling", 0, 4, now - 4_000, 9, 0), priced));
        assertSame(priced, select.invoke(manager, 7301L, 3, now));

        Platform failed = unit("failed", 0, 0, now - 100_000, 9, 0), other = unit("other", 0, 0, now - 100_000, 9, 0);
        // A unit whose last show failed is skipped once, has its flag cleared, and is chosen on
        // the next call.
        failed.lastShowFail = true;
        info.hierarchies = asList(asList(failed, other));
        assertSame(other, select.invoke(manager, 7301L, 3, now)); // skipped once
        assertFalse(failed.lastShowFail);
        assertSame(failed, select.invoke(manager, 7301L, 3, now));

        Platform alone = unit("alone", 0, 4, now - 4_000, 9, 0);
        // A unit alone in its tier is chosen even while cooling, before any later tier is tried.
        info.hierarchies = asList(asList(alone), asList(unit("later", 0, 0, now - 100_000, 9, 0)));
        assertSame(alone, select.invoke(manager, 7301L, 3, now));
    }

    private static int cached(Platform... platforms) {
        int n = 0;
        for (Platform p : platforms) {
            n += AdManager.getInstance().getPlatformCount(p, AdType.rewardVideo);
        }
        return n;
    }

    @Test
    public void rewardShowsTheHighestPricedCachedAdAndOnEqualPricesTheHigherBasePrice() throws Exception {
        // By the test's name, k2 and k3 tie on the higher price and k3 has the higher base price,
        // so k3 shows first, then k2, and k1 not yet.
        Platform k1 = p(KLEIN, "97021", 0, 20, 1), k2 = p(KLEIN, "97022", 0, 30, 1), k3 = p(KLEIN, "97023", 1, 30, 1);
        position(7302, AdType.rewardVideo, asList(k1, k2, k3)); // its loader loads all three
        // The loop drains the main looper and sleeps 10 ms, at most 500 times, until all three ads
        // are cached.
        for (int i = 0; i < 500 && cached(k1, k2, k3) < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(3, cached(k1, k2, k3));
        manager.showRewardVideo(7302);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList(0, 0, 1), asList(k1.adShowCount, k2.adShowCount, k3.adShowCount));
        manager.showRewardVideo(7302);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList(0, 1, 1), asList(k1.adShowCount, k2.adShowCount, k3.adShowCount));
    }

    @Test
    public void aFailedShowIsRetriedUntilFiveFailuresThenReportedOnceAndItsTimeoutCancelled() throws Exception {
        position(7303, AdType.rewardVideo, asList(p(KLEIN, "97031", 1, 10, 0)));
        AdBase klein = BidLoaderRulesTest.adapter(AdPlatform.klein);
        // Six unshowable entries: each failed show takes one and retries, and after five failures
        // one entry is left.
        for (int i = 0; i < 6; i++) {
            klein.addRewardVideoAd("97031", null, 1, 10); // an entry that cannot be shown
        }
        manager.showRewardVideo(7303);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, klein.getCachedCount("97031", AdType.rewardVideo));
        // Five unshowable interstitial entries follow, and the looper is then run for 120 × 50 ms,
        // which is 6 000 ms.
        position(7304, AdType.interstitial, asList(p(KLEIN, "97041", 1, 10, 0)));
        for (int i = 0; i < 5; i++) {
            klein.addInterstitialAd("97041", null, 1, 10);
        }
        manager.showInterstitial(7304);
        for (int i = 0; i < 120; i++) { // past the 4 s timeouts
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(2);
        }
        // Each failure event arrives once, so the timeout left after the fifth failure adds no
        // second event.
        assertEquals(1, Collections.frequency(game.events, EventName.REWARD_VIDEO_FAILED));
        assertEquals(1, Collections.frequency(game.events, EventName.INTERSTITIAL_FAILED));
    }

    @Test
    public void getPosIdGivesTheFirstPositionOfTheTypeElseZero() {
        // With two splash positions, the first in list order, 7401, is returned; a type with no
        // position gives 0.
        Game.PosInfo a = pos(AdType.splash, 1, 1), b = pos(AdType.feed, 1, 1), c = pos(AdType.splash, 1, 1);
        a.id = 7401;
        b.id = 7402;
        c.id = 7403;
        initialize(a, b, c);
        assertEquals(7401, manager.getPosId(AdType.splash));
        assertEquals(0, manager.getPosId(AdType.banner));
    }

    private long hideAfter(Platform banner, long shownMs) {
        // Shows the banner at position 7501, backdates its last show by shownMs, hides it and
        // returns the accumulated show time.
        long now = SystemClock.uptimeMillis();
        manager.showBannerPlatform(banner, new AdLoadTask("banner"), now, 7501);
        banner.lastTime = now - shownMs;
        manager.onBannerHidden(7501);
        return banner.countAdShowTime;
    }

    @Test
    public void bannerShowTimeAddsUpUntilTheImpressionLimitThenStartsAgain() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Platform banner = p(CSJ, "banner", 1, 0, 9);
        // The limit is in seconds, as 10 000 ms plus 20 000 ms reaching it below shows.
        banner.impression_time_limit = 30;
        assertEquals(10_000, hideAfter(banner, 10_000));
        assertEquals(10_000, hideAfter(banner, -5_000)); // a negative interval adds nothing
        banner.defaultStrategy = true;
        assertEquals(0, hideAfter(banner, 10_000)); // default strategy: no count, always reset
        banner.defaultStrategy = false;
        // Counting starts again from zero at 10 s, and the next 20 s brings the total to 30 000
        // ms, which resets it.
        assertEquals(10_000, hideAfter(banner, 10_000));
        assertEquals(0, hideAfter(banner, 20_000)); // 30 s reached
    }
}
