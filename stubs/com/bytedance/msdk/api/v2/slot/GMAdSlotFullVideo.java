// Stand-in for the GroMore mediation SDK's GMAdSlotFullVideo, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2.slot;

import java.util.HashMap;
import java.util.Map;

/** What a full-screen video request asks for. */
public class GMAdSlotFullVideo {
    private final GMAdSlotGDTOption gdtOption;
    private final GMAdSlotBaiduOption baiduOption;
    private final String userID;
    private final int orientation;
    private final String rewardName;
    private final int rewardAmount;
    private final boolean bidNotify;
    private final Map<String, String> customData;

    private GMAdSlotFullVideo(Builder builder) {
        this.gdtOption = builder.gdtOption;
        this.baiduOption = builder.baiduOption;
        this.userID = builder.userID;
        this.orientation = builder.orientation;
        this.rewardName = builder.rewardName;
        this.rewardAmount = builder.rewardAmount;
        this.bidNotify = builder.bidNotify;
        this.customData = builder.customData;
    }

    /** The name of the reward a watched video grants. */
    public String getRewardName() {
        return rewardName;
    }

    /** How much of the reward a watched video grants. */
    public int getRewardAmount() {
        return rewardAmount;
    }

    public static class Builder {
        private GMAdSlotGDTOption gdtOption;
        private GMAdSlotBaiduOption baiduOption;
        private String userID;
        private int orientation;
        private String rewardName;
        private int rewardAmount;
        private boolean bidNotify;
        private Map<String, String> customData = new HashMap<>();

        public Builder setGMAdSlotGDTOption(GMAdSlotGDTOption gdtOption) {
            this.gdtOption = gdtOption;
            return this;
        }

        public Builder setGMAdSlotBaiduOption(GMAdSlotBaiduOption baiduOption) {
            this.baiduOption = baiduOption;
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

        public Builder setRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setBidNotify(boolean bidNotify) {
            this.bidNotify = bidNotify;
            return this;
        }

        public Builder setCustomData(Map<String, String> customData) {
            this.customData = customData != null ? new HashMap<>(customData) : new HashMap<String, String>();
            return this;
        }

        /**
         * In this stub, only the reward name and amount of a built slot are ever read back, by the
         * ad classes. The user id, orientation, network options, bid flag and custom data go
         * nowhere, whereas the SDK sends them with its ad request.
         */
        public GMAdSlotFullVideo build() {
            return new GMAdSlotFullVideo(this);
        }
    }
}
