package com.services;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

/** Kind 11: a purchase was acknowledged with the store, so the user is PRO. */
public final class PurchaseAcknowledgeListener implements AcknowledgePurchaseResponseListener {
    public final Object target;
    public final int kind;

    public PurchaseAcknowledgeListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            ((BillingClientHelper) target).notifyProState(true, null, null);
        }
    }
}
