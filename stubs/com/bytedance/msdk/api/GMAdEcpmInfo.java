// Stand-in for the GroMore mediation SDK's GMAdEcpmInfo, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api;

/** Describes one ad that a network filled: network, unit (rit), price and request. */
public class GMAdEcpmInfo {
    private final int adNetworkPlatformId;
    private final String adNetworkPlatformName;
    private final String customAdNetworkPlatformName;
    private final String adNetworkRitId;
    private final int reqBiddingType;
    private final String preEcpm;
    private final String levelTag;
    private final String errorMsg;
    private final String requestId;

    public GMAdEcpmInfo(int adNetworkPlatformId, String adNetworkPlatformName,
                        String customAdNetworkPlatformName, String adNetworkRitId, int reqBiddingType,
                        String preEcpm, String levelTag, String errorMsg, String requestId) {
        this.adNetworkPlatformId = adNetworkPlatformId;
        this.adNetworkPlatformName = adNetworkPlatformName;
        this.customAdNetworkPlatformName = customAdNetworkPlatformName;
        this.adNetworkRitId = adNetworkRitId;
        this.reqBiddingType = reqBiddingType;
        this.preEcpm = preEcpm;
        this.levelTag = levelTag;
        this.errorMsg = errorMsg;
        this.requestId = requestId;
    }

    public int getAdNetworkPlatformId() {
        return adNetworkPlatformId;
    }

    public String getAdNetworkPlatformName() {
        return adNetworkPlatformName;
    }

    public String getCustomAdNetworkPlatformName() {
        return customAdNetworkPlatformName;
    }

    public String getAdNetworkRitId() {
        return adNetworkRitId;
    }

    public int getReqBiddingType() {
        return reqBiddingType;
    }

    public String getPreEcpm() {
        return preEcpm;
    }

    public String getLevelTag() {
        return levelTag;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getRequestId() {
        return requestId;
    }
}
