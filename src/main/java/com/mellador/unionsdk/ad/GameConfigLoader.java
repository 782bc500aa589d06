/*
 * Fetches a per-app JSON game config over HTTP, caches it, and turns it into ad setup. load calls
 * AdManager.init, picks an app id (falling back to the union SDK config), stores it and enqueues a
 * GET. A non-empty body is cached under CONFIG_CACHE; an empty body makes the last cached body be
 * used instead. The chosen body is posted to the main handler, where responseHandler parses it
 * into a Game, copies platform ids into the shared Config and calls AdManager.initialize. The
 * singleton keeps appId and the last parsed game between calls.
 */
package com.mellador.unionsdk.ad;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.mellador.net.http.HttpCallback;
import com.mellador.net.http.HttpClient;
import com.mellador.net.http.HttpError;
import com.mellador.net.http.HttpRequest;
import com.mellador.net.http.HttpResponse;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.model.Config;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.MultiConfig;
import com.mellador.unionsdk.utils.SpCache;
import com.mellador.unionsdk.utils.Utils;

/**
 * 拉取游戏广告配置，并补充各广告平台的初始化参数
 */
public class GameConfigLoader {

    private static String TAG = GameConfigLoader.class.getName();

    private Game game;
    private String appId;
    public static GameConfigListener listener;
    /**
     * Runs on the main thread via the posted Runnable. An empty string returns before anything
     * changes. Any exception, such as a null platformConfig in the parsed Game, is caught and
     * printed, so AdManager.initialize is then skipped.
     */
    private ResponseCallback responseHandler = new ResponseCallback() {
        @Override
        public void onResult(String responseStr) {
            try {
                Gson gson = new Gson();
                if(TextUtils.isEmpty(responseStr)){
                    return;
                }
                game = gson.fromJson(responseStr, Game.class);
                //补充SDK初始化参数
                if (UnionSdkUtils.getInstance().getConfig() != null) {
                    Config config = UnionSdkUtils.getInstance().getConfig();
                    if (!TextUtils.isEmpty(game.platformConfig.csjAppId)) {
                        config.csj.appId = game.platformConfig.csjAppId;
                    }
                    if (!TextUtils.isEmpty(game.platformConfig.csjAppName)) {
                        config.csj.appName = game.platformConfig.csjAppName;
                    }
                    if (!TextUtils.isEmpty(game.platformConfig.gdtAppId)) {
                        config.gdt.appId = game.platformConfig.gdtAppId;
                    }
                    if (!TextUtils.isEmpty(game.platformConfig.ksAppId)) {
                        config.ks.appId = game.platformConfig.ksAppId;
                    }
                    if (!TextUtils.isEmpty(game.platformConfig.ksAppName)) {
                        config.ks.appName = game.platformConfig.ksAppName;
                    }
                    // The mtg key is copied whenever the id is non-empty, whatever the key holds,
                    // while sigmob below needs both id and key to be non-empty.
                    if (!TextUtils.isEmpty(game.platformConfig.mtgAppId)) {
                        config.mtg.appId = game.platformConfig.mtgAppId;
                        config.mtg.appKey = game.platformConfig.mtgAppKey;
                    }
                    if (!TextUtils.isEmpty(game.platformConfig.kleinAppId)) {
                        config.klein.appId = game.platformConfig.kleinAppId;
                    }
                    if (!TextUtils.isEmpty(game.platformConfig.baiduAppId)) {
                        config.baidu.appId = game.platformConfig.baiduAppId;
                    }
                    if (!TextUtils.isEmpty(game.platformConfig.sigmobAppId) && !TextUtils.isEmpty(game.platformConfig.sigmobAppKey)) {
                        config.sigmob.appId = game.platformConfig.sigmobAppId;
                        config.sigmob.appKey = game.platformConfig.sigmobAppKey;
                    }
                    if (!TextUtils.isEmpty(game.platformConfig.inMobiAppId)) {
                        config.inMobi.appId = game.platformConfig.inMobiAppId;
                    }
                    // Adapters are paused only when a Config exists, but initialize below runs
                    // with the parsed game either way.
                    AdManager.getInstance().pauseAdapters();
                }
                AdManager.getInstance().initialize(Utils.getContext(), game);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static GameConfigLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private GameConfigLoader() {
    }

    /**
     * Built from the appId field, so load must store the id before requestConfig runs.
     */
    private String buildGameUrl() {
        return "https://cdn.example/union_sdk/v1.1/pro/game/" + appId + ".json";
    }

    public void load(String appId) {
        // Runs before the id check, so it happens even when no id is found and no request is sent.
        AdManager.getInstance().init();
        if (TextUtils.isEmpty(appId)) {
            appId = UnionSdkUtils.getInstance().getConfig().unionSdkAppId;
        }
        // When neither the argument nor the config supplies an id, nothing is requested and
        // responseHandler never runs.
        if (!TextUtils.isEmpty(appId)) {
            this.appId = appId;
            requestConfig(responseHandler);
        }
    }

    private void requestConfig(final ResponseCallback callback) {
        String url = buildGameUrl();
        HttpRequest.Builder request = new HttpRequest.Builder(HttpRequest.Method.GET).url(url);
        HttpClient.getInstance().enqueue(request.build(), new HttpCallback() {
            @Override
            public void onResponse(final String responseStr) {
                // The cache is refreshed only with non-empty bodies, so a blank response cannot
                // erase the last good config.
                if (!TextUtils.isEmpty(responseStr)) {
                    //写入缓存
                    SpCache.putString("CONFIG_CACHE", responseStr);
                }
                if (!TextUtils.isEmpty(responseStr)) {
                    // Posting moves parsing and the AdManager calls onto the main thread, off the
                    // HTTP callback thread.
                    UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(responseStr);
                        }
                    });
                } else if (!TextUtils.isEmpty(SpCache.getString("CONFIG_CACHE", ""))){
                    //读取缓存
                    UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Cache fallback path. The value is read again when the Runnable runs,
                            // not when it was posted.
                            callback.onResult(SpCache.getString("CONFIG_CACHE", ""));
                        }
                    });
                }
            }

            @Override
            public void onSuccess(HttpResponse response) {
            }

            // Only onResponse drives loading in this class; onSuccess and onFail take no action,
            // so failures reach the cache fallback only through an empty onResponse body.
            @Override
            public void onFail(HttpError error) {
            }
        });
    }

    /**
     * The listener is a static field, shared process-wide and replaced by each call.
     */
    public static void setListener(GameConfigListener listener) {
        GameConfigLoader.listener = listener;
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static GameConfigLoader INSTANCE = new GameConfigLoader();
    }

    /**
     * Fixed URL that does not depend on appId.
     */
    private String buildAdPlansUrl() {
        return "https://cdn.example/union_sdk/pro/union_ad_plans.json";
    }

    public interface GameConfigListener {
        void onGameLoaded(Game game);

        void onMultiConfigLoaded(MultiConfig multiConfig);

    }

    private interface ResponseCallback {
        void onResult(String responseStr);
    }

    /**
     * Pairs each ad platform with an integer code and its platform class. Codes do not follow
     * declaration order, e.g. gdt is 1 and csj is 2.
     */
    public enum AdPlatform {
        csj(2, CsjPlatform.class),
        gdt(1, GdtPlatform.class),
        mtg(3, MtgPlatform.class),
        ks(4, KsPlatform.class),
        klein(8, KleinPlatform.class),
        baidu(9, BaiduPlatform.class),
        inMobi(11, InMobiPlatform.class),
        sigmob(10, SigmobPlatform.class);

        private final int type;
        private final Class platformClass;

        AdPlatform(int type, Class platformClass) {
            this.type = type;
            this.platformClass = platformClass;
        }
        public Class getPlatformClass() {
            return platformClass;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Integer codes for ad formats as declared, e.g. rewardVideo is 1 and feed is 5.
     */
    public enum AdType {
        banner(4),
        splash(3),
        interstitial(2),
        rewardVideo(1),
        feed(5);

        private final int type;

        AdType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

}
