package com.mellador.unionsdk.callback;

/**
 * What a network adapter tells about the ad it was asked to show.
 */
public interface AdListener {
    void onAdLoaded(String posId, String platformName);

    void onAdFill(String posId, String platformName);

    void onAdShow(String posId, String platformName);
}
