package com.mellador.unionsdk.model;

/**
 * One entry of the local Config's position lists: an ad unit id and its readable name.
 */
public class PosInfo {
    public String posId;
    public String posName;

    public PosInfo() {
    }

    public PosInfo(String posId, String posName) {
        this.posId = posId;
        this.posName = posName;
    }
}
