// Stand-in for China Mobile's login SDK runtime config (com.cmic.soo.sdk.config.UmcConfig): an
// empty bean with the builder com.cmic.soo.sdk.ConfigStore uses for its default.
package com.cmic.soo.sdk.config;

public class UmcConfig {

    public static class UmcConfigBuilder {
        public UmcConfig build() {
            return new UmcConfig();
        }
    }
}
