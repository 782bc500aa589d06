/*
 * Starts the mediation SDK once and keeps the resulting shared AdAdapter in static state. init
 * builds the SDK config from the given MultiConfig, initializes GMMediationAdSdk, creates an
 * AdUnitManager, calls its show and then tells GameConfigLoader's listener the config is loaded.
 * release destroys that instance and clears the flag, so init can run again.
 */
package app.ads.sdk;

import app.ads.interstitial.AdAdapter;

import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.mellador.unionsdk.ad.AdUnitManager;
import com.mellador.unionsdk.ad.GameConfigLoader;
import com.mellador.unionsdk.model.MultiConfig;
import com.mellador.unionsdk.utils.Utils;

public class SdkInitializer {
    private static AdAdapter instance;
    private static boolean initialized = false;
    public static AdAdapter getInstance() {
        return instance;
    }

    private static void initSdk(MultiConfig config) {
        if (!initialized) {
            GMAdConfig adConfig = new GMAdConfig.Builder()
                    .setAppId(config.app_id)
                    .setAppName(config.app_name)
                    .setDebug(false)
                    .setOpenAdnTest(false)
                    .build();

            GMMediationAdSdk.initialize(Utils.getContext(), adConfig);
            instance = new AdUnitManager(config);
            instance.show();

            // Set only after the manager exists and has been shown; until release, later init
            // calls return without using their config.
            initialized = true;
            GameConfigLoader.listener.onMultiConfigLoaded(config);
        }
    }

    public static void init(MultiConfig config) {
        initSdk(config);
    }

    public static void release() {
        if (instance != null) {
            instance.destroy();
            initialized = false;
            instance = null;
        }
    }
}
