package com.mellador.unionsdk.ad;

public class KsPlatform extends UnservedPlatform {
    @Override
    protected String getPlatformName() {
        return KS;
    }
}
