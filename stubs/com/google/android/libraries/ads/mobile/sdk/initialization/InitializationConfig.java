// Stand-in for the Google Mobile Ads next-gen SDK: InitializationConfig.
package com.google.android.libraries.ads.mobile.sdk.initialization;

public final class InitializationConfig {
    private InitializationConfig() {
    }

    public static final class Builder {
        public Builder(String applicationId) {
        }

        public InitializationConfig build() {
            return new InitializationConfig();
        }
    }
}
