// Stand-in for the GroMore mediation SDK's GMAdSlotBaiduOption, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2.slot;

/** The Baidu-specific options of an ad slot; the callers set none, so it holds none. */
public class GMAdSlotBaiduOption {
    private GMAdSlotBaiduOption() {
    }

    public static class Builder {
        public GMAdSlotBaiduOption build() {
            return new GMAdSlotBaiduOption();
        }
    }
}
