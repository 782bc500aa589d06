package com.mellador.unionsdk.model;

import com.mellador.unionsdk.ad.BidResult;
import com.mellador.unionsdk.ad.GameConfigLoader.AdPlatform;

/**
 * One ad unit of one network inside a position's hierarchy. basePrice 2 bids in real time, 1 has a
 * fixed price, 0 has none. The counters and times are runtime state kept by AdManager and
 * BidLoader.
 */
public class Platform {
    public int type;
    public int adPlatform;
    public String posId;
    public String posName;
    public int basePrice;
    public int biddingPrice;
    public int limit;
    public int repellingTime;
    public int impression_time_limit;
    public boolean defaultStrategy;

    /**
     * Runtime state, kept out of serialized copies by transient; Gson and Java serialization skip
     * these fields.
     */
    public transient int adShowCount;
    public transient int failCount;
    public transient boolean lastShowFail;
    public transient long lastTime;
    public transient long countAdShowTime;
    public transient BidResult bidResult;

    public Platform() {
    }

    /**
     * A platform of the local Config, walked by BidLoader.start with the default strategy.
     */
    public Platform(int type, String posId, String posName) {
        this.type = type;
        // For a local platform the network code and the type are the same value.
        this.adPlatform = type;
        this.posId = posId;
        this.posName = posName;
        this.defaultStrategy = true;
    }

    /**
     * Matches on type, not adPlatform, and returns null when no AdPlatform has that code.
     */
    public AdPlatform getPlatform() {
        for (AdPlatform platform : AdPlatform.values()) {
            if (platform.getType() == type) {
                return platform;
            }
        }
        return null;
    }
}
