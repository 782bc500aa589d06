// Stand-in for the GroMore mediation SDK's GMAdSlotInterstitial, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2.slot;

/** What a (half-screen) interstitial request asks for. */
public class GMAdSlotInterstitial {
    private final GMAdSlotGDTOption gdtOption;
    private final GMAdSlotBaiduOption baiduOption;
    private final int width;
    private final int height;
    private final float volume;

    private GMAdSlotInterstitial(Builder builder) {
        this.gdtOption = builder.gdtOption;
        this.baiduOption = builder.baiduOption;
        this.width = builder.width;
        this.height = builder.height;
        this.volume = builder.volume;
    }

    public static class Builder {
        private GMAdSlotGDTOption gdtOption;
        private GMAdSlotBaiduOption baiduOption;
        private int width;
        private int height;
        private float volume;

        public Builder setGMAdSlotGDTOption(GMAdSlotGDTOption gdtOption) {
            this.gdtOption = gdtOption;
            return this;
        }

        public Builder setGMAdSlotBaiduOption(GMAdSlotBaiduOption baiduOption) {
            this.baiduOption = baiduOption;
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setVolume(float volume) {
            this.volume = volume;
            return this;
        }

        /**
         * In this stub, nothing reads a built slot's size, volume or network options, whereas the
         * SDK uses them when it requests and plays the ad.
         */
        public GMAdSlotInterstitial build() {
            return new GMAdSlotInterstitial(this);
        }
    }
}
