// Stand-in for the GroMore mediation SDK's GMNetworkRequestInfo, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2;

/** A fallback ad network request: the network, its app id and its unit id (rit). */
public class GMNetworkRequestInfo {
    private final String adNetworkName;
    private final String appId;
    private final String adnRit;

    public GMNetworkRequestInfo(String adNetworkName, String appId, String adnRit) {
        this.adNetworkName = adNetworkName;
        this.appId = appId;
        this.adnRit = adnRit;
    }

    public String getAdNetworkName() {
        return adNetworkName;
    }

    public String getAppId() {
        return appId;
    }

    public String getAdnRit() {
        return adnRit;
    }

    @Override
    public String toString() {
        return "GMNetworkRequestInfo{adNetworkName=" + adNetworkName + ", appId=" + appId + ", adnRit=" + adnRit + "}";
    }
}
