/*
 * Stand-in for the Klevin ad SDK's KlevinConfig (com.tencent.klevin). The Klevin SDK is not served by
 * any public package registry, so this small working substitute was written for this project from its
 * only caller, KleinPlatform. Only the members that caller uses (plus read accessors) exist.
 */
package com.tencent.klevin;

/** The settings handed to {@link KlevinManager#init}. Built with {@link Builder}. */
public class KlevinConfig {

    private final String appId;
    private final boolean debugMode;
    private final int directDownloadNetworkType;

    private KlevinConfig(Builder builder) {
        this.appId = builder.appId;
        this.debugMode = builder.debugMode;
        this.directDownloadNetworkType = builder.directDownloadNetworkType;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public int getDirectDownloadNetworkType() {
        return directDownloadNetworkType;
    }

    /** Keeps what it is given; every setter returns the builder. */
    public static class Builder {
        private String appId;
        private boolean debugMode;
        private int directDownloadNetworkType;

        public Builder() {
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder debugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder directDownloadNetworkType(int networkType) {
            this.directDownloadNetworkType = networkType;
            return this;
        }

        public KlevinConfig build() {
            return new KlevinConfig(this);
        }
    }
}
