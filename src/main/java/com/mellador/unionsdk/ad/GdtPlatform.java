package com.mellador.unionsdk.ad;

public class GdtPlatform extends UnservedPlatform {
    @Override
    protected String getPlatformName() {
        return TSA;
    }
}
