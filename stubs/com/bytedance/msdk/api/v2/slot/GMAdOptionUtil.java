// Stand-in for the GroMore mediation SDK's GMAdOptionUtil, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2.slot;

/** Hands out builders for the per-network slot options. */
public final class GMAdOptionUtil {
    private GMAdOptionUtil() {
    }

    public static GMAdSlotGDTOption.Builder getGMAdSlotGDTOption() {
        return new GMAdSlotGDTOption.Builder();
    }

    public static GMAdSlotBaiduOption.Builder getGMAdSlotBaiduOption() {
        return new GMAdSlotBaiduOption.Builder();
    }
}
