// Stand-in for the GroMore mediation SDK's GMAdSlotGDTOption, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2.slot;

/** The GDT-specific options of an ad slot; the callers set none, so it holds none. */
public class GMAdSlotGDTOption {
    private GMAdSlotGDTOption() {
    }

    public static class Builder {
        public GMAdSlotGDTOption build() {
            return new GMAdSlotGDTOption();
        }
    }
}
