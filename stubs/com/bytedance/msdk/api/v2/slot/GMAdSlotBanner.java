// Stand-in for the GroMore mediation SDK's GMAdSlotBanner, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2.slot;

/** What a banner request asks for. */
public class GMAdSlotBanner {
    private final int bannerSize;
    private final int width;
    private final int height;
    private final boolean allowShowCloseBtn;

    private GMAdSlotBanner(Builder builder) {
        this.bannerSize = builder.bannerSize;
        this.width = builder.width;
        this.height = builder.height;
        this.allowShowCloseBtn = builder.allowShowCloseBtn;
    }

    public static class Builder {
        private int bannerSize;
        private int width;
        private int height;
        private boolean allowShowCloseBtn;

        public Builder setBannerSize(int bannerSize) {
            this.bannerSize = bannerSize;
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setAllowShowCloseBtn(boolean allowShowCloseBtn) {
            this.allowShowCloseBtn = allowShowCloseBtn;
            return this;
        }

        public GMAdSlotBanner build() {
            return new GMAdSlotBanner(this);
        }
    }
}
