/*
 * Drives KleinPlatform through a reward-video load, a show, a show with nothing cached and an
 * interstitial load with a bad position id, on Robolectric's main looper. A recording BidCallback
 * and AdListener append each call to calls, and GameActivity records the SDK events, so each step
 * is checked against the accumulated list. startWithoutChain is shared with the other rule tests
 * to bring the SDK up from a local config without fetching a server config.
 */
package com.mellador.unionsdk.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mellador.unionsdk.ad.GameConfigLoader.AdType;
import com.mellador.unionsdk.callback.AdListener;
import com.mellador.unionsdk.callback.BidCallback;
import com.mellador.unionsdk.model.Config;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.EventName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import example.GameActivity;

@RunWith(RobolectricTestRunner.class)
public class KleinPlatformTest {
    private final List<String> calls = new ArrayList<>();

    /** Starts the SDK without a unionSdkAppId, so no config chain runs. */
    static GameActivity startWithoutChain() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Config config = GameActivity.localConfig("none");
        // An empty unionSdkAppId is what keeps the config chain from running.
        config.unionSdkAppId = "";
        game.start(config);
        return game;
    }

    @Test
    public void rewardAdLoadedByKlevinIsCachedUnderItsPositionThenShown() {
        GameActivity game = startWithoutChain();
        KleinPlatform klein = new KleinPlatform();
        // Runs whatever is already queued on the main looper before the first load starts.
        shadowOf(Looper.getMainLooper()).idle();

        Platform platform = new Platform(8, "8001", "klein_reward");
        BidCallback callback = new BidCallback() {
            @Override
            public void onBidResult(Platform p, boolean success) {
                calls.add("result " + p.posId + " " + success);
            }

            @Override
            public void onBidFailed(Platform p) {
                calls.add("failed " + p.posId);
            }

            @Override
            public void restartLoad() {
            }
        };
        klein.loadAd(platform, callback, 1, AdType.rewardVideo);
        shadowOf(Looper.getMainLooper()).idle();
        // A successful load is reported through onBidResult with false, and the ad is cached under
        // position 8001.
        assertEquals(Arrays.asList("result 8001 false"), calls);
        assertEquals(1, klein.getCachedCount("8001", AdType.rewardVideo));

        AdListener listener = new AdListener() {
            @Override
            public void onAdLoaded(String posId, String platformName) {
                calls.add("loaded " + posId);
            }

            @Override
            public void onAdFill(String posId, String platformName) {
                calls.add("fill " + posId);
            }

            @Override
            public void onAdShow(String posId, String platformName) {
                calls.add("show " + posId);
            }
        };
        klein.showRewardVideo(listener, "8001", "klein_reward");
        shadowOf(Looper.getMainLooper()).idle();
        // A show is expected to report loaded and then show to the listener, and to leave the
        // cache empty.
        assertEquals(Arrays.asList("result 8001 false", "loaded 8001", "show 8001"), calls);
        // The events recorded by GameActivity show that a completed reward video sends show,
        // verify and close, in that order.
        assertEquals(Arrays.asList(EventName.REWARD_SHOW, EventName.REWARD_VERIFY, EventName.REWARD_CLOSE), game.events);
        assertEquals(0, klein.getCachedCount("8001", AdType.rewardVideo));

        // With nothing cached the show fails through the listener.
        klein.showRewardVideo(listener, "8001", "klein_reward");
        // onAdFill is where this listener sees the failed show, because nothing was cached.
        assertEquals("fill 8001", calls.get(calls.size() - 1));

        // A position id that is not a number fails the load through the callback.
        klein.loadInterstitialAd(new Platform(8, "", "klein_interstitial"), callback, 1);
        // The empty position id cannot be read as a number, so the load fails through onBidFailed
        // with an empty id.
        assertEquals("failed ", calls.get(calls.size() - 1));
    }
}
