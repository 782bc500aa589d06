/*
 * Checks how a game config loaded from a server replaces the SDK's platform ids. Two config files
 * are written under games/ in a temporary folder given to GameHost. Each is loaded after starting
 * the SDK with no config chain, and the resulting ids are compared with the local values set
 * beforehand. The mtg and sigmob ids are expected to be replaced only in their complete forms, and
 * an empty csj id leaves the local one in place.
 */
package com.mellador.unionsdk.ad;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.model.Config;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import example.GameActivity;
import example.GameHost;

@RunWith(RobolectricTestRunner.class)
public class GameConfigLoaderRulesTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static void load(GameHost host, GameActivity game, String appId) {
        // Clearing game.game first lets waitFor detect that this particular load has finished, not
        // an earlier one.
        game.game = null;
        GameConfigLoader.getInstance().load(appId);
        assertTrue(host.waitFor(() -> game.game != null));
    }

    private static List<String> ids(Config c) {
        return asList(c.csj.appId, c.gdt.appId, c.mtg.appId, c.mtg.appKey, c.sigmob.appId, c.sigmob.appKey);
    }

    @Test
    public void serverIdsReplaceLocalOnesWhenGivenSigmobOnlyAsAPairAndTheMtgKeyWithItsId() throws Exception {
        File games = dir.newFolder("games");
        Files.writeString(new File(games, "rulesa.json").toPath(), "{\"platformConfig\":{\"csjAppId\":\"\","
                + "\"gdtAppId\":\"g1\",\"mtgAppId\":\"m1\",\"sigmobAppId\":\"s1\"},\"posInfo\":[]}");
        Files.writeString(new File(games, "rulesb.json").toPath(), "{\"platformConfig\":{\"mtgAppKey\":\"mk2\","
                + "\"sigmobAppId\":\"s2\",\"sigmobAppKey\":\"k2\"},\"posInfo\":[]}");
        GameHost host = new GameHost(dir.getRoot());
        try {
            GameActivity game = KleinPlatformTest.startWithoutChain();
            Config config = UnionSdkUtils.getInstance().getConfig();
            config.mtg.appId = "m0";
            config.mtg.appKey = "mk0";
            config.sigmob.appId = "s0";
            config.sigmob.appKey = "k0";
            load(host, game, "rulesa");
            // The empty csjAppId keeps 5001001. The mtg id m1 arrives without a key, so the key
            // becomes null. sigmob gives only an id, so s0 and k0 stay.
            assertEquals(asList("5001001", "g1", "m1", null, "s0", "k0"), ids(config));
            load(host, game, "rulesb");
            // rulesb gives an mtg key without an id, so m1 and the null key stay. Its sigmob pair
            // replaces both values.
            assertEquals(asList("5001001", "g1", "m1", null, "s2", "k2"), ids(config));
        } finally {
            // The host is stopped in finally, so a failed assertion still shuts it down.
            host.stop();
        }
    }
}
