// Stand-in for the GroMore mediation SDK's RewardItem, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.reward;

/** The reward a watched video grants: whether it was verified, how much and of what. */
public class RewardItem {
    private final boolean verified;
    private final int amount;
    private final String rewardName;

    public RewardItem(boolean verified, int amount, String rewardName) {
        this.verified = verified;
        this.amount = amount;
        this.rewardName = rewardName;
    }

    public boolean rewardVerify() {
        return verified;
    }

    public int getAmount() {
        return amount;
    }

    public String getRewardName() {
        return rewardName;
    }

    @Override
    public String toString() {
        return "RewardItem{verified=" + verified + ", amount=" + amount + ", rewardName='" + rewardName + "'}";
    }
}
