// Stand-in for Google Play Billing (com.android.billingclient:billing): QueryPurchasesParams.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    String productType;
    boolean includeSuspended;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final QueryPurchasesParams params = new QueryPurchasesParams();

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        public Builder includeSuspendedSubscriptions(boolean include) {
            params.includeSuspended = include;
            return this;
        }

        /**
         * Returns the builder's own object without requiring a product type.
         */
        public QueryPurchasesParams build() {
            return params;
        }
    }
}
