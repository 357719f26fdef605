// Stand-in for Google Play services Nearby Connections: AdvertisingOptions.
package com.google.android.gms.nearby.connection;

public final class AdvertisingOptions {
    private AdvertisingOptions() {
    }

    public static final class Builder {
        /**
         * The strategy is ignored here; the library keeps it.
         */
        public Builder setStrategy(Strategy strategy) {
            return this;
        }

        public AdvertisingOptions build() {
            return new AdvertisingOptions();
        }
    }
}
