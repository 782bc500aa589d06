// Stand-in for the GroMore mediation SDK's GMAdSlotSplash, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2.slot;

/** What a splash request asks for. */
public class GMAdSlotSplash {
    private final int width;
    private final int height;
    private final int timeOut;
    private final int splashButtonType;
    private final int downloadType;
    private final boolean forceLoadBottom;

    private GMAdSlotSplash(Builder builder) {
        this.width = builder.width;
        this.height = builder.height;
        this.timeOut = builder.timeOut;
        this.splashButtonType = builder.splashButtonType;
        this.downloadType = builder.downloadType;
        this.forceLoadBottom = builder.forceLoadBottom;
    }

    public static class Builder {
        private int width;
        private int height;
        private int timeOut;
        private int splashButtonType;
        private int downloadType;
        private boolean forceLoadBottom;

        public Builder setImageAdSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        public Builder setSplashButtonType(int splashButtonType) {
            this.splashButtonType = splashButtonType;
            return this;
        }

        public Builder setDownloadType(int downloadType) {
            this.downloadType = downloadType;
            return this;
        }

        public Builder setForceLoadBottom(boolean forceLoadBottom) {
            this.forceLoadBottom = forceLoadBottom;
            return this;
        }

        public GMAdSlotSplash build() {
            return new GMAdSlotSplash(this);
        }
    }
}
