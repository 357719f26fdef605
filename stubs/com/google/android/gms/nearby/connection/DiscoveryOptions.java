// Stand-in for Google Play services Nearby Connections: DiscoveryOptions.
package com.google.android.gms.nearby.connection;

public final class DiscoveryOptions {
    private DiscoveryOptions() {
    }

    public static final class Builder {
        public Builder setStrategy(Strategy strategy) {
            return this;
        }

        public DiscoveryOptions build() {
            return new DiscoveryOptions();
        }
    }
}
