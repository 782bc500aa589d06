// Stand-in for the GroMore mediation SDK's GMSettingConfigCallback, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2;

/** Told once the mediation config has arrived. */
public interface GMSettingConfigCallback {
    void configLoad();
}
