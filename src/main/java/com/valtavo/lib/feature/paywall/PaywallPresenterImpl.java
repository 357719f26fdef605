package com.valtavo.lib.feature.paywall;

import com.valtavo.lib.feature.base.BasePresenter;

import javax.inject.Inject;

/** The paywall's purchases run through PaywallBillingHelper; the presenter only tracks the view. */
public class PaywallPresenterImpl extends BasePresenter<PaywallView> implements PaywallPresenter {

    @Inject
    public PaywallPresenterImpl() {
    }
}
