package com.mellador.unionsdk.model;

import com.mellador.unionsdk.ad.GameConfigLoader.AdType;

import java.util.List;

/**
 * The game file served by the CDN: the platform ids that GameConfigLoader copies into Config, and
 * the ad positions with their hierarchies of platforms.
 */
public class Game {
    public PlatformConfig platformConfig;
    public List<PosInfo> posInfo;

    public static class PlatformConfig {
        public String csjAppId;
        public String csjAppName;
        public String gdtAppId;
        public String ksAppId;
        public String ksAppName;
        public String mtgAppId;
        public String mtgAppKey;
        public String kleinAppId;
        public String baiduAppId;
        public String sigmobAppId;
        public String sigmobAppKey;
        public String inMobiAppId;
    }

    public static class PosInfo {
        public long id;
        public int posType;
        public String posName;
        /**
         * Each inner list is one tier of the position; the tests read the first platform of the
         * first tier.
         */
        public List<List<Platform>> hierarchies;
        public int totalCacheCount;
        public int nonPriceCacheCount;
        public int failCount;

        /**
         * Returns the AdType whose type code equals posType, or null when no AdType has that code,
         * so callers must handle null.
         */
        public AdType getPosType() {
            for (AdType type : AdType.values()) {
                if (type.getType() == posType) {
                    return type;
                }
            }
            return null;
        }
    }
}
