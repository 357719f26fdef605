// Stand-in for Google Play Billing (com.android.billingclient:billing): AcknowledgePurchaseParams.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Unlike the library, which throws when no purchase token was set, this stub does no check
         * and returns the same object on every call.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
