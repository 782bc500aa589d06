package example;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.mellador.unionsdk.ad.AdController;
import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.ad.GameConfigLoader.AdType;
import com.mellador.unionsdk.utils.EventName;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The example run: the game starts the SDK against the stand-in config server and makes each call
 * a game makes, printing what it received. The app is the setting name given by -Dexample.app
 * (builtin-game by default, mediation-game for mediation mode).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {
    private final GameHost host = new GameHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void play() {
        String app = System.getProperty("example.app", "builtin-game");
        GameActivity game = host.start(app);
        host.waitFor(() -> game.events.contains(EventName.INIT_FINISHED) || game.multiConfig != null);
        host.advance(5_000);
        String mode = game.multiConfig == null ? "built-in mode, game file " + (game.game != null)
                : "mediation mode, GroMore app " + GMMediationAdSdk.getAdConfig().getAppId() + ", units " + GameHost.unitTypes(game.multiConfig);
        print("init(" + app + ")", "requests " + host.server.requests() + ", " + mode + ", events " + game.events);
        final AdController ads = AdController.getInstance();
        play("showRewardVideoAd()", ads::showRewardVideoAd);
        play("showRewardVideoAd() again", ads::showRewardVideoAd);
        play("showRewardAd()", ads::showRewardAd);
        play("showInterstitialAd()", ads::showInterstitialAd);
        play("showBannerAd()", ads::showBannerAd);
        final String bannerId = AdManager.getInstance().getPosId(AdType.banner) + "";
        play("dismissAdById(" + bannerId + ")", () -> ads.dismissAdById(bannerId));
        play("showSplashAd()", ads::showSplashAd);
        play("showSplashAdNow()", ads::showSplashAdNow);
        play("showFeedAd()", ads::showFeedAd);
        play("showFeedAdWithSize(300, 200)", () -> ads.showFeedAdWithSize(300, 200));
        final String feedId = AdManager.getInstance().getPosId(AdType.feed) + "";
        play("dismissBannerAdById(" + feedId + ")", () -> ads.dismissBannerAdById(feedId));
        play("destroyAds()", ads::destroyAds);
        play("showRewardVideoAd() after destroyAds()", ads::showRewardVideoAd);
    }

    private void play(String call, Runnable action) {
        List<String> events = host.play(action, 12_000);
        print(call, "events " + events);
    }

    private static void print(String call, String what) {
        System.out.println("[example] " + call + " -> " + what);
    }
}
