/*
 * Drives the SDK in mediation mode through a GameHost. start() launches a game, waits until its
 * multiConfig is set and lets 1 000 ms pass. The tests then call AdController and check the
 * returned events, the mediation sdk's state and the views under the activity's content view.
 * Banner and splash are checked through their containers, which sit as children of that content
 * view after the game's own layout. tearDown stops the host held by each test instance.
 */
package com.mellador.unionsdk;

import static com.mellador.unionsdk.utils.EventName.BANNER_SHOW;
import static com.mellador.unionsdk.utils.EventName.INTERSTITIAL_CLOSE;
import static com.mellador.unionsdk.utils.EventName.INTERSTITIAL_SHOW;
import static com.mellador.unionsdk.utils.EventName.REWARD_CLOSE;
import static com.mellador.unionsdk.utils.EventName.REWARD_SHOW;
import static com.mellador.unionsdk.utils.EventName.REWARD_SHOW_FAIL;
import static com.mellador.unionsdk.utils.EventName.REWARD_VERIFY;
import static com.mellador.unionsdk.utils.EventName.SPLASH_CLOSE;
import static com.mellador.unionsdk.utils.EventName.SPLASH_SHOW;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ads.interstitial.BannerAd;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.mellador.unionsdk.ad.AdController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import example.GameActivity;
import example.GameHost;

/**
 * Mediation mode end to end: the server's units name another sdk, and the GroMore stand-in serves
 * every unit type.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationModeTest {
    private final GameHost host = new GameHost();
    private final AdController ads = AdController.getInstance();
    private GameActivity game;

    private void start(String app) {
        game = host.start(app);
        // Readiness in this mode is judged by multiConfig being set, not by INIT_FINISHED.
        assertTrue(host.waitFor(() -> game.multiConfig != null));
        host.advance(1_000);
    }

    private ViewGroup content() {
        // android.R.id.content is the activity's root content frame.
        return game.findViewById(android.R.id.content);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void initStartsGroMoreWithTheUnitsAndSortsThem() {
        start("mediation-game");
        // The mediation sdk was initialised with the app id taken from the server's units.
        assertEquals("5001001", GMMediationAdSdk.getAdConfig().getAppId());
        assertTrue(GMMediationAdSdk.configLoadSuccess());
        // The unit types come out sorted in ascending order.
        assertEquals(asList(2, 3, 5, 6, 10), GameHost.unitTypes(game.multiConfig));
    }

    @Test
    public void rewardShowsVerifiesClosesAndLoadsAgain() {
        start("mediation-game");
        assertEquals(asList(REWARD_SHOW, REWARD_VERIFY, REWARD_CLOSE), host.play(ads::showRewardVideoAd, 1_000));
        // The second cycle only succeeds if an ad was loaded again after the first one closed.
        assertEquals(asList(REWARD_SHOW, REWARD_VERIFY, REWARD_CLOSE), host.play(ads::showRewardVideoAd, 1_000));
    }

    @Test
    public void rewardWithNoReadyAdFailsAndLoadsAgain() {
        start("mediation-game");
        // The second call finds no ready ad because the first took it, so the first event seen is
        // REWARD_SHOW_FAIL; the next play shows that a reward was loaded again.
        List<String> events = host.play(() -> {
            ads.showRewardVideoAd();
            ads.showRewardVideoAd();
        }, 1_000);
        assertEquals(REWARD_SHOW_FAIL, events.get(0));
        assertEquals(asList(REWARD_SHOW, REWARD_VERIFY, REWARD_CLOSE), host.play(ads::showRewardVideoAd, 1_000));
    }

    @Test
    public void showInterstitialAdShowsTheFullScreenInterstitialElseTheFullVideo() {
        start("mediation-game");
        assertEquals(asList(INTERSTITIAL_SHOW, INTERSTITIAL_CLOSE), host.play(ads::showInterstitialAd, 1_000));
        // AdController is one shared instance, so the first host is stopped before fullvideo-game,
        // whose interstitial is a full video, is started; the second host is stopped at the end
        // because tearDown only stops the first.
        host.stop();
        GameHost fullVideoHost = new GameHost();
        GameActivity fullVideoGame = fullVideoHost.start("fullvideo-game");
        assertTrue(fullVideoHost.waitFor(() -> fullVideoGame.multiConfig != null));
        fullVideoHost.advance(1_000);
        assertEquals(asList(INTERSTITIAL_SHOW, INTERSTITIAL_CLOSE), fullVideoHost.play(ads::showInterstitialAd, 1_000));
        fullVideoHost.stop();
    }

    @Test
    public void bannerStandsAtTheBottomThenHidesAndLoadsAgain() {
        start("mediation-game");
        assertEquals(asList(BANNER_SHOW), host.play(ads::showBannerAd, 1_000));
        // The game's own layout is the first child of the content view, the banner container the next.
        FrameLayout container = (FrameLayout) content().getChildAt(1);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        // Dismissing with an empty id hides the banner container and removes its ad view.
        host.play(() -> ads.dismissAdById(""), 1_000);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        // The banner was loaded again after the hide, so a second show works.
        assertEquals(asList(BANNER_SHOW), host.play(ads::showBannerAd, 1_000));

        // Showing the same loaded banner again keeps its one view in the container.
        BannerAd banner = new BannerAd("9002");
        // A BannerAd built directly for unit 9002 is loaded, given 1 000 ms, then shown twice; its
        // container is the last child of the content view.
        banner.load();
        host.advance(1_000);
        banner.show();
        banner.show();
        assertEquals(1, ((ViewGroup) content().getChildAt(content().getChildCount() - 1)).getChildCount());
    }

    @Test
    public void splashSitsOnTheContentViewUntilItCloses() {
        start("mediation-game");
        int before = content().getChildCount();
        game.events.clear();
        ads.showSplashAd();
        // Runs only the one posted task that attaches the splash, so the container can be checked
        // before the splash runs its course.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(before + 1, content().getChildCount());
        assertEquals(1, ((ViewGroup) content().getChildAt(before)).getChildCount());
        host.advance(1_000);
        assertEquals(asList(SPLASH_SHOW, SPLASH_CLOSE), game.events);
        // On close, the splash container is removed again.
        assertEquals(before, content().getChildCount());
    }

    @Test
    public void destroyAdsDestroysEveryUnit() {
        start("mediation-game");
        host.play(ads::destroyAds, 1_000);
        // After destroyAds no type gives any event, neither a show nor a failure.
        assertEquals(Collections.emptyList(), host.play(ads::showRewardVideoAd, 1_000));
        assertEquals(Collections.emptyList(), host.play(ads::showInterstitialAd, 1_000));
        assertEquals(Collections.emptyList(), host.play(ads::showBannerAd, 1_000));
    }
}
