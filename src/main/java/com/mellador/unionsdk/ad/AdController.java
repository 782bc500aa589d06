/*
 * Starts ad setup with a chain of asynchronous requests, then sends every show, dismiss and
 * destroy call to one of two ad paths. checkAdBlock asks the server whether this device is
 * blocked. Unless it is, fetchUuid, fetchSettings and fetchAdUnits run in turn, and each failure
 * falls back to GameConfigLoader.load with an app id or an empty string. The setting id from
 * fetchSettings is cached in SpCache, so later starts skip that request. The last reply sets
 * thirdPartyMode, which the show and dismiss methods read on the main handler to choose between
 * SdkInitializer and AdManager.
 */
package com.mellador.unionsdk.ad;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import app.ads.sdk.SdkInitializer;

import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.mellador.net.http.HttpCallback;
import com.mellador.net.http.HttpClient;
import com.mellador.net.http.HttpError;
import com.mellador.net.http.HttpRequest;
import com.mellador.net.http.HttpResponse;
import com.mellador.stat.StatSdk;
import com.mellador.stat.callback.UuidListener;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.ad.GameConfigLoader.AdType;
import com.mellador.unionsdk.model.MultiConfig;
import com.mellador.unionsdk.utils.SpCache;
import com.mellador.unionsdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdController {

    /**
     * Holder class: the JVM creates INSTANCE only when getInstance first touches InstanceHolder,
     * and class initialization runs once, so every caller gets the same controller.
     */
    private static class InstanceHolder {
        private static AdController INSTANCE = new AdController();
    }

    /**
     * False until fetchAdUnits receives a non-built-in sdk value; each fallback on the setup chain
     * sets it back to false. Posted show and dismiss tasks read it when they run on the main
     * handler, not when they are posted.
     */
    private boolean thirdPartyMode = false;

    private AdController() {

    }

    public static AdController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Entry point of the setup chain. With no unionSdkAppId configured it returns before any
     * request, so neither ad path is started and thirdPartyMode stays false.
     */
    public void checkAdBlock() {
        String unionSdkAppId = UnionSdkUtils.getInstance().getConfig().unionSdkAppId;
        if (TextUtils.isEmpty(unionSdkAppId)) {
            return;
        }

        HttpClient.getInstance().enqueue(new HttpRequest.Builder(HttpRequest.Method.POST)
                .url("https://ads-config.example/common/user_op/is_bl_opi")
                .addParam("open_id", DeviceConfig.getDeviceId(Utils.getContext()))
                .addParam("app_name", unionSdkAppId)
                .addParam("platform_name", UnionSdkUtils.getInstance().getConfig().UMChannel)
                .build(), new HttpCallback<Object>() {

            // The reply is handled from its raw body in onResponse; this typed callback does
            // nothing.
            @Override
            public void onSuccess(HttpResponse<Object> response) {
            }

            @Override
            public void onResponse(String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    JSONObject data = json.getJSONObject("data");

                    // Expects a body shaped like {"data":{"is_block":...}}. A blocked device gets
                    // setNoAd(true) and the chain stops here; an unblocked one gets setNoAd(false)
                    // and the chain goes on.
                    boolean isBlock = data.getBoolean("is_block");

                    AdManager.getInstance().setNoAd(isBlock);
                    if (!isBlock) {
                        fetchUuid();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or lacks data or is_block, continues the chain
                    // without calling setNoAd.
                    fetchUuid();
                }
            }

            @Override
            public void onFail(HttpError<Object> error) {
                // A failed request also continues the chain without calling setNoAd.
                fetchUuid();

            }

        });
    }

    /**
     * With a uuid the settings are requested next; without one, setup falls back to the built-in
     * loader with an empty app id.
     */
    private void fetchUuid() {
        StatSdk.getUuidAsync(new UuidListener() {
            @Override
            public void onSuccess(String uuid) {
                fetchSettings(uuid);
            }

            @Override
            public void onFail(String failMsg) {
                thirdPartyMode = false;
                GameConfigLoader.getInstance().load("");
            }
        });
    }

    /**
     * Resolves a setting id and hands it to fetchAdUnits. A non-empty id cached in SpCache is used
     * directly with no request; otherwise the server is asked with the app name, version, channel
     * and uuid.
     */
    private void fetchSettings(String uuid) {
        String versionName = "";

        // versionName stays "" when the package lookup fails, and the request is still sent with
        // that empty version.
        try {
            PackageManager pm = Utils.getContext().getPackageManager();

            PackageInfo info = pm.getPackageInfo(Utils.getContext().getPackageName(), 0);

            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (!TextUtils.isEmpty(SpCache.getString("UNIONSDK_SETTING_ID", ""))) {
            fetchAdUnits(SpCache.getString("UNIONSDK_SETTING_ID", ""));
            return;
        }

        HttpClient.getInstance().enqueue(new HttpRequest.Builder(HttpRequest.Method.POST)
                .url("https://ads-config.example/common/w-sdk/ad-sdk-setting")
                .addParam("app_name", UnionSdkUtils.getInstance().getConfig().bmsAppName)
                .addParam("version", versionName)
                .addParam("platform", "android")
                .addParam("channel", UnionSdkUtils.getInstance().getConfig().UMChannel)
                .addParam("uuid", uuid)
                .build(), new HttpCallback<MultiConfig>() {

            @Override
            public void onSuccess(HttpResponse<MultiConfig> response) {
                // Re-checked when the reply arrives. A non-empty cache here means another reply
                // already stored an id and went on to fetchAdUnits, so this reply is dropped and
                // the units are not fetched twice.
                if (!TextUtils.isEmpty(SpCache.getString("UNIONSDK_SETTING_ID", ""))) {
                    return;
                }
                // No data or no setting_id selects the built-in path, with the reply's app_id when
                // data exists and "" otherwise. Nothing is cached, so the next start asks again.
                if (response.data == null || TextUtils.isEmpty(response.data.setting_id)) {
                    thirdPartyMode = false;
                    GameConfigLoader.getInstance().load(response.data != null ? response.data.app_id : "");
                    return;
                }

                // Cached before fetchAdUnits runs so that later starts skip the settings request;
                // fetchAdUnits clears it again on error code 4000.
                SpCache.putString("UNIONSDK_SETTING_ID", response.data.setting_id);

                fetchAdUnits(response.data.setting_id);
            }

            @Override
            public void onFail(HttpError<MultiConfig> error) {
                thirdPartyMode = false;
                GameConfigLoader.getInstance().load("");
            }

        });
    }

    /**
     * Requests the units of a setting; the reply's sdk field decides which ad path every later
     * show and dismiss call takes.
     */
    private void fetchAdUnits(String settingId) {
        HttpClient.getInstance().enqueue(new HttpRequest.Builder(HttpRequest.Method.POST)
                .url("https://ads-config.example/common/w-sdk/ad-sdk-setting-units")
                .addParam("setting_id", settingId)
                .build(), new HttpCallback<MultiConfig>() {

            @Override
            public void onSuccess(HttpResponse<MultiConfig> response) {
                // "wonder", or a reply without data or sdk, selects the built-in loader; any other
                // sdk value switches every later call to the third-party path.
                if (response.data == null || TextUtils.isEmpty(response.data.sdk) || response.data.sdk.equals("wonder")) {
                    thirdPartyMode = false;
                    GameConfigLoader.getInstance().load(response.data != null ? response.data.app_id : "");
                } else {
                    thirdPartyMode = true;
                    SdkInitializer.init(response.data);
                }
            }

            @Override
            public void onFail(HttpError<MultiConfig> error) {
                // Code 4000 empties the cached setting id and restarts from fetchUuid. Because the
                // cache is now empty, fetchSettings requests a new id instead of reusing the old
                // one. Any other failure takes the built-in path with an empty app id.
                if (error.code == 4000) {
                    SpCache.putString("UNIONSDK_SETTING_ID", "");
                    fetchUuid();
                } else {
                    thirdPartyMode = false;
                    GameConfigLoader.getInstance().load("");
                }

            }

        });
    }

    /**
     * Posts to the main handler. Third-party mode calls SdkInitializer.getInstance().load();
     * otherwise adId is parsed as a long and passed to AdManager.onBannerHidden. A non-numeric
     * adId throws inside the task and is only printed. The outer catch covers getting the handler
     * and posting.
     */
    public void dismissAdById(final String adId) {
        try {
            Handler main = UnionSdkUtils.getInstance().getMainHandler();

            main.post(new Runnable() {
                @Override
                public void run() {

                    try {
                        if (thirdPartyMode) {
                            SdkInitializer.getInstance().load();
                        } else {
                            long bannerId = Long.parseLong(adId);

                            AdManager.getInstance().onBannerHidden(bannerId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same posting pattern, but the built-in path passes the parsed id to onFeedHidden, and
     * third-party mode does nothing.
     */
    public void dismissBannerAdById(final String adId) {
        try {
            Handler main = UnionSdkUtils.getInstance().getMainHandler();

            main.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (thirdPartyMode) {

                        } else {
                            long posId = Long.parseLong(adId);

                            AdManager.getInstance().onFeedHidden(posId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not posted, so it runs on the caller's thread. Third-party mode releases SdkInitializer; the
     * built-in path calls AdManager.initAdapters.
     */
    public void destroyAds() {
        if (thirdPartyMode) {
            SdkInitializer.release();
        } else {
            AdManager.getInstance().initAdapters();
        }
    }

    /**
     * The no-argument show methods choose the id themselves. In third-party mode it is "", which
     * the posted task never parses. Otherwise it is AdManager's position id for the type as text,
     * which the task parses back with Long.parseLong. If the mode has turned false before the task
     * runs, parsing "" throws and is only printed.
     */
    public void showBannerAd() {
        if (thirdPartyMode) {
            showBannerAdById("");
        } else {
            showBannerAdById(AdManager.getInstance().getPosId(AdType.banner) + "");
        }
    }

    /**
     * Third-party mode reports a banner event to SdkInitializer; the built-in path shows the
     * banner for the parsed id.
     */
    public void showBannerAdById(final String adId) {
        try {
            Handler main = UnionSdkUtils.getInstance().getMainHandler();

            main.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (thirdPartyMode) {
                            SdkInitializer.getInstance().reportEvent(AdType.banner);
                        } else {
                            long bannerId = Long.parseLong(adId);

                            AdManager.getInstance().showBanner(bannerId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showFeedAd() {

        if (thirdPartyMode) {
            showFeedAdById("");
        } else {
            showFeedAdById(AdManager.getInstance().getPosId(AdType.feed) + "");
        }
    }

    /**
     * 加载feed广告
     */
    public void showFeedAdById(final String adId) {
        // The built-in path only calls loadAdPlacement for the parsed id; sized display goes
        // through showFeedAdByIdWithSize. Third-party mode does nothing here.
        try {
            Handler main = UnionSdkUtils.getInstance().getMainHandler();

            main.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (thirdPartyMode) {

                        } else {
                            long posId = Long.parseLong(adId);

                            AdManager.getInstance().loadAdPlacement(posId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showInterstitialAd() {
        if (thirdPartyMode) {
            showInterstitialAdById("");
        } else {
            showInterstitialAdById(AdManager.getInstance().getPosId(AdType.interstitial) + "");
        }
    }

    /**
     * 展示广告
     */
    public void showInterstitialAdById(final String adId) {
        // Third-party mode reports an interstitial event to SdkInitializer; otherwise
        // AdManager.showInterstitial gets the parsed id.
        try {
            Handler main = UnionSdkUtils.getInstance().getMainHandler();

            main.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (thirdPartyMode) {
                            SdkInitializer.getInstance().reportEvent(AdType.interstitial);
                        } else {
                            long posId = Long.parseLong(adId);

                            AdManager.getInstance().showInterstitial(posId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showRewardAd() {
        if (thirdPartyMode) {
            showRewardAdById("");
        } else {
            showRewardAdById(AdManager.getInstance().getPosId(AdType.rewardVideo) + "");
        }
    }

    /**
     * 展示广告
     */
    public void showRewardAdById(final String adId) {
        // Third-party mode reports a rewardVideo event; otherwise AdManager.showRewardVideo gets
        // the parsed id.
        try {
            Handler main = UnionSdkUtils.getInstance().getMainHandler();

            main.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (thirdPartyMode) {
                            SdkInitializer.getInstance().reportEvent(AdType.rewardVideo);
                        } else {
                            long posId = Long.parseLong(adId);

                            AdManager.getInstance().showRewardVideo(posId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSplashAd() {
        if (thirdPartyMode) {
            showSplashAdById("");
        } else {
            showSplashAdById(AdManager.getInstance().getPosId(AdType.splash) + "");
        }
    }

    /**
     * 展示开屏广告
     */
    public void showSplashAdById(final String adId) {
        // Third-party mode reports a splash event; otherwise AdManager.showSplash gets the parsed
        // id.
        try {
            Handler main = UnionSdkUtils.getInstance().getMainHandler();

            main.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (thirdPartyMode) {
                            SdkInitializer.getInstance().reportEvent(AdType.splash);
                        } else {
                            long posId = Long.parseLong(adId);

                            AdManager.getInstance().showSplash(posId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Behaves exactly like showRewardAd: both end in showRewardAdById with the same id choice.
     */
    public void showRewardVideoAd() {
        if (thirdPartyMode) {
            showRewardAdById("");
        } else {
            showRewardAdById(AdManager.getInstance().getPosId(AdType.rewardVideo) + "");
        }
    }

    /**
     * Behaves exactly like showSplashAd.
     */
    public void showSplashAdNow() {
        if (thirdPartyMode) {
            showSplashAdById("");
        } else {
            showSplashAdById(AdManager.getInstance().getPosId(AdType.splash) + "");
        }
    }

    /**
     * w and h pass through unchanged; in third-party mode the posted task ignores them.
     */
    public void showFeedAdWithSize(int w, int h) {
        if (thirdPartyMode) {
            showFeedAdByIdWithSize("", w, h);
        } else {
            showFeedAdByIdWithSize(AdManager.getInstance().getPosId(AdType.feed) + "", w, h);
        }
    }

    /**
     * show feed ad with the given size
     */
    public void showFeedAdByIdWithSize(final String adId, final int w, final int h) {
        // The built-in path calls AdManager.showFeed with the parsed id and the given size. A
        // non-numeric adId skips the feed, and the exception is printed.
        try {
            Handler main = UnionSdkUtils.getInstance().getMainHandler();

            main.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (thirdPartyMode) {

                        } else {
                            long posId = Long.parseLong(adId);

                            AdManager.getInstance().showFeed(posId, w, h);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
