package com.mellador.unionsdk.model;

/**
 * A loaded ad of a network with the prices it was cached at.
 */
public class AdModel {
    public Object thirdPartAd;
    public int price;
    public int basePrice;
}
