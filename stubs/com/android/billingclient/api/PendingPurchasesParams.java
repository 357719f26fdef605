// Stand-in for Google Play Billing (com.android.billingclient:billing): PendingPurchasesParams.
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    boolean oneTimeProducts;
    boolean prepaidPlans;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final PendingPurchasesParams params = new PendingPurchasesParams();

        public Builder enableOneTimeProducts() {
            params.oneTimeProducts = true;
            return this;
        }

        public Builder enablePrepaidPlans() {
            params.prepaidPlans = true;
            return this;
        }

        /**
         * Returns the builder's own object without checking which options were enabled.
         */
        public PendingPurchasesParams build() {
            return params;
        }
    }
}
