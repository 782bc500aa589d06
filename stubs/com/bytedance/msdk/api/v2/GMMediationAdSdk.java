// Stand-in for the GroMore mediation SDK's GMMediationAdSdk, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's entry point. initialize keeps the config; the mediation config then arrives on the
 * main looper, after which configLoadSuccess() is true and every registered callback is told.
 */
public final class GMMediationAdSdk {
    private static final List<GMSettingConfigCallback> configCallbacks = new ArrayList<>();
    private static GMAdConfig adConfig;
    private static Context appContext;
    private static boolean configLoaded;

    private GMMediationAdSdk() {
    }

    public static void initialize(Context context, GMAdConfig config) {
        adConfig = config;
        if (context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
        // The config counts as arrived on the next main-looper turn with nothing fetched, unlike
        // the real SDK, which loads it from its servers.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only the first arrival counts; a later initialize just replaces the config.
                if (configLoaded) {
                    return;
                }
                configLoaded = true;
                for (GMSettingConfigCallback callback : new ArrayList<>(configCallbacks)) {
                    callback.configLoad();
                }
            }
        });
    }

    public static boolean configLoadSuccess() {
        return configLoaded;
    }

    public static void registerConfigCallback(GMSettingConfigCallback callback) {
        if (callback != null && !configCallbacks.contains(callback)) {
            configCallbacks.add(callback);
        }
    }

    public static void unregisterConfigCallback(GMSettingConfigCallback callback) {
        configCallbacks.remove(callback);
    }

    /** Stand-in plumbing for the ad classes: the config given to initialize, or null before it. */
    public static GMAdConfig getAdConfig() {
        return adConfig;
    }

    /** Stand-in plumbing for the ad classes: the application context given to initialize, or null. */
    public static Context getContext() {
        return appContext;
    }
}
