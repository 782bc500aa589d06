// Stand-in for the GroMore mediation SDK's GMAdConfig, used because the real SDK is not served by any registry.
package com.bytedance.msdk.api.v2;

/** The settings the app starts the mediation SDK with. */
public class GMAdConfig {
    private final String appId;
    private final String appName;
    private final boolean debug;
    private final boolean openAdnTest;

    private GMAdConfig(Builder builder) {
        this.appId = builder.appId;
        this.appName = builder.appName;
        this.debug = builder.debug;
        this.openAdnTest = builder.openAdnTest;
    }

    /** The mediation app id; ads fill only when it is non-empty. */
    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private String appId;
        private String appName;
        private boolean debug;
        private boolean openAdnTest;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setOpenAdnTest(boolean openAdnTest) {
            this.openAdnTest = openAdnTest;
            return this;
        }

        public GMAdConfig build() {
            return new GMAdConfig(this);
        }
    }
}
