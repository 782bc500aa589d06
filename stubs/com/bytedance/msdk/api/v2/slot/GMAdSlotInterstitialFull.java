// Stand-in for the GroMore mediation SDK's GMAdSlotInterstitialFull, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2.slot;

import java.util.HashMap;
import java.util.Map;

/** What a full-screen interstitial request asks for. */
public class GMAdSlotInterstitialFull {
    private final GMAdSlotGDTOption gdtOption;
    private final GMAdSlotBaiduOption baiduOption;
    private final int width;
    private final int height;
    private final float volume;
    private final String userID;
    private final int orientation;
    private final Map<String, String> customData;
    private final boolean bidNotify;
    private final String rewardName;
    private final int rewardAmount;

    private GMAdSlotInterstitialFull(Builder builder) {
        this.gdtOption = builder.gdtOption;
        this.baiduOption = builder.baiduOption;
        this.width = builder.width;
        this.height = builder.height;
        this.volume = builder.volume;
        this.userID = builder.userID;
        this.orientation = builder.orientation;
        this.customData = builder.customData;
        this.bidNotify = builder.bidNotify;
        this.rewardName = builder.rewardName;
        this.rewardAmount = builder.rewardAmount;
    }

    public static class Builder {
        private GMAdSlotGDTOption gdtOption;
        private GMAdSlotBaiduOption baiduOption;
        private int width;
        private int height;
        private float volume;
        private String userID;
        private int orientation;
        private Map<String, String> customData = new HashMap<>();
        private boolean bidNotify;
        private String rewardName;
        private int rewardAmount;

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

        public Builder setUserID(String userID) {
            this.userID = userID;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setCustomData(Map<String, String> customData) {
            this.customData = customData != null ? new HashMap<>(customData) : new HashMap<String, String>();
            return this;
        }

        public Builder setBidNotify(boolean bidNotify) {
            this.bidNotify = bidNotify;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public GMAdSlotInterstitialFull build() {
            return new GMAdSlotInterstitialFull(this);
        }
    }
}
