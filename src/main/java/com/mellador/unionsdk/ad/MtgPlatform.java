package com.mellador.unionsdk.ad;

public class MtgPlatform extends UnservedPlatform {
    @Override
    protected String getPlatformName() {
        return MTG;
    }
}
