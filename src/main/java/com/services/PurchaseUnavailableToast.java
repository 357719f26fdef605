package com.services;

import android.widget.Toast;

import com.valtavo.lib.App;
import com.valtavo.lib.R;

/**
 * App task posted by BillingClientHelper (kind 21): a purchase could not be started, because the
 * product or its offer is not known or the billing flow failed to launch. Tells the user so.
 */
public final class PurchaseUnavailableToast implements Runnable {
    public final int kind;

    public PurchaseUnavailableToast(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        Toast.makeText(App.instance, R.string.purchase_unavailable, Toast.LENGTH_LONG).show();
    }
}
