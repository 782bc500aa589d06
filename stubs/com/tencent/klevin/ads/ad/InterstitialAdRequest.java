/*
 * Stand-in for the Klevin ad SDK's InterstitialAdRequest (com.tencent.klevin.ads.ad). The Klevin SDK
 * is not served by any public package registry, so this small working substitute was written for
 * this project from its only caller, KleinPlatform.
 */
package com.tencent.klevin.ads.ad;

/** What InterstitialAd.load asks for. Built with {@link Builder}. */
public class InterstitialAdRequest {

    private final long posId;
    private final int adCount;

    private InterstitialAdRequest(Builder builder) {
        this.posId = builder.posId;
        this.adCount = builder.adCount;
    }

    public long getPosId() {
        return posId;
    }

    public int getAdCount() {
        return adCount;
    }

    /** Keeps what it is given; every setter returns the builder. */
    public static class Builder {
        private long posId;
        private int adCount = 1;

        public Builder() {
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setPosId(long posId) {
            this.posId = posId;
            return this;
        }

        public InterstitialAdRequest build() {
            return new InterstitialAdRequest(this);
        }
    }
}
