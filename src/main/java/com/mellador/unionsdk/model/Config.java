package com.mellador.unionsdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What the game passes to UnionSdkUtils.init. The platform fields are named after the AdPlatform
 * enum and the lists of Platform after the AdType enum: AdManager reads both by reflection.
 */
public class Config {
    public String unionSdkAppId;
    public String UMChannel;
    public String bmsAppName;

    public Platform csj = new Platform();
    public Platform gdt = new Platform();
    public Platform mtg = new Platform();
    public Platform ks = new Platform();
    public Platform klein = new Platform();
    public Platform baidu = new Platform();
    public Platform sigmob = new Platform();
    public Platform inMobi = new Platform();

    public AdSize bannerSize;
    public AdSize feedConfig;

    public static class Platform {
        public String appId;
        public String appName;
        public String appKey;
        public List<PosInfo> banner = new ArrayList<>();
        public List<PosInfo> splash = new ArrayList<>();
        public List<PosInfo> interstitial = new ArrayList<>();
        public List<PosInfo> rewardVideo = new ArrayList<>();
        public List<PosInfo> feed = new ArrayList<>();
    }

    /**
     * mode 1 scales by screen width over designResolutionWidth, mode 2 by screen height over
     * designResolutionHeight.
     */
    public static class AdSize {
        public int mode;
        public float designResolutionWidth;
        public float designResolutionHeight;
        public float width;
        public float height;
    }
}
