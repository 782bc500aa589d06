package com.mellador.unionsdk.ad;

public class SigmobPlatform extends UnservedPlatform {
    @Override
    protected String getPlatformName() {
        return SIGMOB;
    }
}
