// Stand-in for the GroMore mediation SDK's AdLoadInfo, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api;

/** What one ad network answered to a load request: which network, which unit, and the error it gave. */
public class AdLoadInfo {
    private final String adnName;
    private final String customAdnName;
    private final int adType;
    private final String mediationRit;
    private final int errCode;
    private final String errMsg;

    public AdLoadInfo(String adnName, String customAdnName, int adType, String mediationRit,
                      int errCode, String errMsg) {
        this.adnName = adnName;
        this.customAdnName = customAdnName;
        this.adType = adType;
        this.mediationRit = mediationRit;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public String getAdnName() {
        return adnName;
    }

    public String getCustomAdnName() {
        return customAdnName;
    }

    public int getAdType() {
        return adType;
    }

    public String getMediationRit() {
        return mediationRit;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    @Override
    public String toString() {
        return "AdLoadInfo{adn=" + adnName
                + (customAdnName != null ? ", customAdn=" + customAdnName : "")
                + ", adType=" + adType
                + ", rit=" + mediationRit
                + ", errCode=" + errCode
                + ", errMsg='" + errMsg + "'}";
    }
}
