package com.mellador.unionsdk.ad;

public class InMobiPlatform extends UnservedPlatform {
    @Override
    protected String getPlatformName() {
        return INMOBI;
    }
}
