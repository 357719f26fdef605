// Stand-in for Google Play Billing (com.android.billingclient:billing): UnfetchedProduct.
package com.android.billingclient.api;

public final class UnfetchedProduct {
    private final String productId;

    UnfetchedProduct(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
