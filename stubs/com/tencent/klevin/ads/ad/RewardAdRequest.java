/*
 * Stand-in for the Klevin ad SDK's RewardAdRequest (com.tencent.klevin.ads.ad). The Klevin SDK is not
 * served by any public package registry, so this small working substitute was written for this
 * project from its only caller, KleinPlatform.
 */
package com.tencent.klevin.ads.ad;

/** What RewardAd.load asks for. Built with {@link Builder}. */
public class RewardAdRequest {

    private final long posId;
    private final int adCount;
    private final boolean autoMute;

    private RewardAdRequest(Builder builder) {
        this.posId = builder.posId;
        this.adCount = builder.adCount;
        this.autoMute = builder.autoMute;
    }

    public long getPosId() {
        return posId;
    }

    public int getAdCount() {
        return adCount;
    }

    public boolean isAutoMute() {
        return autoMute;
    }

    /** Keeps what it is given; every setter returns the builder. */
    public static class Builder {
        private long posId;
        private int adCount = 1;
        private boolean autoMute;

        public Builder() {
        }

        public Builder autoMute(boolean autoMute) {
            this.autoMute = autoMute;
            return this;
        }

        public Builder setPosId(long posId) {
            this.posId = posId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public RewardAdRequest build() {
            return new RewardAdRequest(this);
        }
    }
}
