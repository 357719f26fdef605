package com.services;

import android.util.Log;

/**
 * App task posted by BillingClientHelper after the store listed its products (kind 3): the
 * subscription status is worked out again with the offers now known.
 */
public final class ProductsListedTask implements Runnable {
    public final BillingClientHelper helper;
    public final boolean allAvailable;
    public final int kind;

    public ProductsListedTask(BillingClientHelper helper, boolean allAvailable, int kind) {
        this.helper = helper;
        this.allAvailable = allAvailable;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!allAvailable) {
            Log.w("BillingClientHelper", "The store did not list the monthly and yearly products");
        }
        helper.updateSubscriptionStatus();
    }
}
