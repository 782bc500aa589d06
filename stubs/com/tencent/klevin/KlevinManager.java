/*
 * Stand-in for the Klevin ad SDK's KlevinManager (com.tencent.klevin). The Klevin SDK is not served by
 * any public package registry, so this small working substitute was written for this project from its
 * only caller, KleinPlatform. It serves no real ads: init succeeds for any non-empty app id.
 */
package com.tencent.klevin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.klevin.listener.InitializationListener;

/** Entry point of the SDK. Callbacks arrive on the main looper. */
public final class KlevinManager {

    /** Error code given to onError when the config has no app id. */
    public static final int ERROR_INVALID_CONFIG = 1000;

    private static volatile boolean initialized;
    private static volatile KlevinConfig config;
    private static volatile Context appContext;

    private KlevinManager() {
    }

    /**
     * Initialises the SDK. A config with a non-empty app id answers onSuccess and leaves the SDK
     * initialised; otherwise (no config, empty app id) the SDK is left uninitialised and onError is
     * answered. The latest call decides the state.
     */
    public static void init(Context context, KlevinConfig klevinConfig, final InitializationListener listener) {
        final boolean ok = klevinConfig != null && !TextUtils.isEmpty(klevinConfig.getAppId());
        synchronized (KlevinManager.class) {
            if (ok) {
                config = klevinConfig;
                appContext = context != null && context.getApplicationContext() != null
                        ? context.getApplicationContext() : context;
            }
            initialized = ok;
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onSuccess();
                } else {
                    listener.onError(ERROR_INVALID_CONFIG, "init failed: appId is empty");
                }
            }
        });
    }

    /** Whether the latest {@link #init} succeeded (read by the ad classes of this stand-in). */
    public static boolean isInitialized() {
        return initialized;
    }

    /** The config of the latest successful init, or null. */
    public static KlevinConfig getConfig() {
        return initialized ? config : null;
    }

    /** The context given to the latest successful init (its application context when it has one). */
    public static Context getContext() {
        return initialized ? appContext : null;
    }
}
