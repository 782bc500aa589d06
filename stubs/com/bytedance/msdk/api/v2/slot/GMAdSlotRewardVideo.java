// Stand-in for the GroMore mediation SDK's GMAdSlotRewardVideo, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2.slot;

/** What a reward video request asks for. */
public class GMAdSlotRewardVideo {
    private final boolean muted;
    private final float volume;
    private final GMAdSlotGDTOption gdtOption;
    private final GMAdSlotBaiduOption baiduOption;
    private final String rewardName;
    private final int rewardAmount;
    private final String userID;
    private final boolean useSurfaceView;
    private final boolean bidNotify;
    private final int orientation;

    private GMAdSlotRewardVideo(Builder builder) {
        this.muted = builder.muted;
        this.volume = builder.volume;
        this.gdtOption = builder.gdtOption;
        this.baiduOption = builder.baiduOption;
        this.rewardName = builder.rewardName;
        this.rewardAmount = builder.rewardAmount;
        this.userID = builder.userID;
        this.useSurfaceView = builder.useSurfaceView;
        this.bidNotify = builder.bidNotify;
        this.orientation = builder.orientation;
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
        private boolean muted;
        private float volume;
        private GMAdSlotGDTOption gdtOption;
        private GMAdSlotBaiduOption baiduOption;
        private String rewardName;
        private int rewardAmount;
        private String userID;
        private boolean useSurfaceView;
        private boolean bidNotify;
        private int orientation;

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public Builder setVolume(float volume) {
            this.volume = volume;
            return this;
        }

        public Builder setGMAdSlotGDTOption(GMAdSlotGDTOption gdtOption) {
            this.gdtOption = gdtOption;
            return this;
        }

        public Builder setGMAdSlotBaiduOption(GMAdSlotBaiduOption baiduOption) {
            this.baiduOption = baiduOption;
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

        public Builder setUserID(String userID) {
            this.userID = userID;
            return this;
        }

        public Builder setUseSurfaceView(boolean useSurfaceView) {
            this.useSurfaceView = useSurfaceView;
            return this;
        }

        public Builder setBidNotify(boolean bidNotify) {
            this.bidNotify = bidNotify;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public GMAdSlotRewardVideo build() {
            return new GMAdSlotRewardVideo(this);
        }
    }
}
