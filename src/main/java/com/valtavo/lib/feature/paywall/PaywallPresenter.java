package com.valtavo.lib.feature.paywall;

import com.valtavo.lib.feature.base.Presenter;

/** Presenter of the paywall screen. */
public interface PaywallPresenter extends Presenter<PaywallView> {
}
