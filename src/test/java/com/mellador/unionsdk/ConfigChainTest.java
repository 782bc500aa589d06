/*
 * Runs the config chain either against a GameHost whose server data may be a temporary copy the
 * test has changed, or against no server at all. Each test checks which requests were made and
 * what the SDK keeps in its cache preferences. A test steers the chain into a branch by editing
 * the data copy, or by writing a setting id or a game config into the unionsdk_cache preferences
 * before start. paths() cuts each recorded request down to its method and path, so whole request
 * sequences can be compared.
 */
package com.mellador.unionsdk;

import static com.mellador.unionsdk.utils.EventName.INIT_FINISHED;
import static com.mellador.unionsdk.utils.EventName.REWARD_CLOSE;
import static com.mellador.unionsdk.utils.EventName.REWARD_SHOW;
import static com.mellador.unionsdk.utils.EventName.REWARD_VERIFY;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.mellador.unionsdk.ad.AdController;
import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.ad.GameConfigLoader.AdType;
import com.mellador.unionsdk.model.Config;
import com.mellador.unionsdk.model.PosInfo;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import example.GameActivity;
import example.GameHost;
import server.AdConfigServer;

/**
 * The branches of the config chain, each reached by what the stand-in server answers or by what
 * the SDK cached before.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigChainTest {
    /**
     * Request line for the built-in game file, shared by several of the expected sequences.
     */
    private static final String BUILTIN_GAME = "GET /union_sdk/v1.1/pro/game/builtin.json";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GameHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    private static SharedPreferences cache() {
        // This is the same preferences file the SDK writes, so values committed here before start
        // steer the chain.
        return RuntimeEnvironment.getApplication().getSharedPreferences("unionsdk_cache", Context.MODE_PRIVATE);
    }

    /** A copy of the server's data that a test may change. */
    private File dataCopy() throws Exception {
        File copy = folder.newFolder("data");
        File source = new File(AdConfigServer.DEFAULT_DATA_DIR);
        // Files.copy does not create parent folders, so games must exist before the two game files
        // are copied into it.
        new File(copy, "games").mkdir();
        for (String name : asList("blocked.json", "settings.json", "units.json", "games/builtin.json", "games/plain.json")) {
            Files.copy(new File(source, name).toPath(), new File(copy, name).toPath());
        }
        return copy;
    }

    private List<String> paths() {
        List<String> paths = new java.util.ArrayList<>();
        for (String request : host.server.requests()) {
            // Drops any JSON body, which follows the first space and brace, leaving for example
            // POST /common/user_op/is_bl_opi; a request without a body stays whole.
            paths.add(request.split(" \\{")[0]);
        }
        return paths;
    }

    @Test
    public void blockedUserLoadsNoConfigAndGetsTheNoAdToast() throws Exception {
        File data = dataCopy();
        // Listing this device's id under builtin in blocked.json marks this user as blocked for
        // the built-in app.
        String openId = DeviceConfig.getDeviceId(RuntimeEnvironment.getApplication());
        Files.write(new File(data, "blocked.json").toPath(), ("{\"builtin\": [\"" + openId + "\"]}").getBytes("UTF-8"));
        host = new GameHost(data);
        host.start("builtin-game");
        assertTrue(host.waitFor(() -> AdManager.getInstance().isNoAd()));
        host.advance(1_000);
        // Only the blocked-user check went out, so the chain stops there.
        assertEquals(asList("POST /common/user_op/is_bl_opi"), paths());
        host.play(AdController.getInstance()::showRewardVideoAd, 1_000);
        // A reward request then shows the no-ad toast instead of an ad.
        assertEquals("当前无广告", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appWithoutSettingIdLoadsTheReturnedAppIdInBuiltInMode() {
        host = new GameHost();
        GameActivity game = host.start("plain-game");
        assertTrue(host.waitForEvent(INIT_FINISHED));
        // Without a setting id the chain asks for settings and then fetches plain.json directly,
        // with no units request.
        assertEquals(asList("POST /common/user_op/is_bl_opi", "POST /common/w-sdk/ad-sdk-setting",
                "GET /union_sdk/v1.1/pro/game/plain.json"), paths());
        assertEquals(5, game.game.posInfo.size());
    }

    @Test
    public void cachedSettingIdSkipsTheSettingsRequest() {
        // commit writes synchronously, so the value is in place before the host starts.
        cache().edit().putString("UNIONSDK_SETTING_ID", "s-builtin").commit();
        host = new GameHost();
        host.start("builtin-game");
        assertTrue(host.waitForEvent(INIT_FINISHED));
        // With a cached setting id the settings request is skipped and the units are asked for at
        // once.
        assertEquals(asList("POST /common/user_op/is_bl_opi", "POST /common/w-sdk/ad-sdk-setting-units", BUILTIN_GAME), paths());
    }

    @Test
    public void expiredSettingIdIsClearedAndTheChainFetchesAFreshOne() {
        // s-gone is unknown to the server, so the first units request fails; the chain then
        // fetches settings and asks for units a second time.
        cache().edit().putString("UNIONSDK_SETTING_ID", "s-gone").commit();
        host = new GameHost();
        host.start("builtin-game");
        assertTrue(host.waitForEvent(INIT_FINISHED));
        assertEquals(asList("POST /common/user_op/is_bl_opi", "POST /common/w-sdk/ad-sdk-setting-units",
                "POST /common/w-sdk/ad-sdk-setting", "POST /common/w-sdk/ad-sdk-setting-units", BUILTIN_GAME), paths());
        // Index 3 is the second units request, which carries the fresh id; that id also replaces
        // the old one in the cache.
        assertTrue(host.server.requests().get(3).contains("setting_id=s-builtin"));
        assertEquals("s-builtin", cache().getString("UNIONSDK_SETTING_ID", ""));
    }

    @Test
    public void missingGameFileFallsBackOnTheCachedCopy() throws Exception {
        File data = dataCopy();
        File gameFile = new File(data, "games/builtin.json");
        // Stores the game file under CONFIG_CACHE, then deletes it so the server cannot serve it.
        cache().edit().putString("CONFIG_CACHE", new String(Files.readAllBytes(gameFile.toPath()), "UTF-8")).commit();
        assertTrue(gameFile.delete());
        host = new GameHost(data);
        GameActivity game = host.start("builtin-game");
        assertTrue(host.waitForEvent(INIT_FINISHED));
        // The game file is still requested, yet position 101 comes from the cached copy.
        assertEquals(BUILTIN_GAME, paths().get(3));
        assertEquals(101, game.game.posInfo.get(0).id);
    }

    @Test
    public void withNoServerTheLocalKleinPositionServesTheReward() throws Exception {
        // There is no server here: the config comes from GameActivity.localConfig, with Klein's
        // first reward position replaced by 8009.
        host = GameHost.offline();
        Config config = GameActivity.localConfig("builtin-game");
        config.klein.rewardVideo.set(0, new PosInfo("8009", "klein_local_reward"));
        host.start(config);
        // Waits until AdManager lists a reward platform with pos id 8009, then gives it 1 000 ms
        // to load.
        assertTrue(host.waitFor(() -> AdManager.getInstance().getPlatforms(AdType.rewardVideo).stream()
                .anyMatch(platform -> "8009".equals(platform.posId))));
        host.advance(1_000);
        assertEquals(asList(REWARD_SHOW, REWARD_VERIFY, REWARD_CLOSE),
                host.play(AdController.getInstance()::showRewardVideoAd, 3_000));
    }
}
