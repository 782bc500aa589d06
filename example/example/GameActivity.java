package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.ad.GameConfigLoader;
import com.mellador.unionsdk.model.Config;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.MultiConfig;
import com.mellador.unionsdk.model.PosInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A small game that loads the SDK: it starts it with its local Config and keeps every event the
 * SDK sends it.
 */
public class GameActivity extends Activity implements UnionSdkUtils.EventListener, GameConfigLoader.GameConfigListener {
    public final List<String> events = new ArrayList<>();
    public Game game;
    public MultiConfig multiConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    /**
     * The game's own Config: the setting name it asks the config server for, and the Klein and csj
     * ids it ships with.
     */
    public static Config localConfig(String bmsAppName) {
        Config config = new Config();
        config.unionSdkAppId = "builtin";
        config.UMChannel = "example";
        config.bmsAppName = bmsAppName;
        config.klein.appId = "30001";
        config.klein.rewardVideo.add(new PosInfo("8001", "klein_reward"));
        config.klein.interstitial.add(new PosInfo("8002", "klein_interstitial"));
        config.csj.appId = "5001001";
        config.csj.splash.add(new PosInfo("m-splash", "csj_splash"));
        return config;
    }

    public void start(Config config) {
        GameConfigLoader.setListener(this);
        UnionSdkUtils.getInstance().init(this, config, this);
    }

    @Override
    public void onEvent(String eventName) {
        events.add(eventName);
    }

    @Override
    public void onGameLoaded(Game game) {
        this.game = game;
    }

    @Override
    public void onMultiConfigLoaded(MultiConfig multiConfig) {
        this.multiConfig = multiConfig;
    }
}
