package com.mellador.unionsdk.ad;

import com.mellador.unionsdk.ad.GameConfigLoader.AdPlatform;

/**
 * Makes the adapter of a network from the class its AdPlatform names.
 */
public class AdapterFactory {
    public AdBase create(AdPlatform platform) {
        try {
            return (AdBase) platform.getPlatformClass().getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create the adapter of " + platform, e);
        }
    }
}
