package com.mellador.unionsdk.ad;

public class CsjPlatform extends UnservedPlatform {
    @Override
    protected String getPlatformName() {
        return UNION;
    }
}
