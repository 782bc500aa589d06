package com.mellador.unionsdk.ad;

public class BaiduPlatform extends UnservedPlatform {
    @Override
    protected String getPlatformName() {
        return BAIDU;
    }
}
