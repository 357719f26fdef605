package com.valtavo.lib.feature.paywall;

import com.valtavo.lib.feature.base.BaseView;

/** View side of the paywall screen. */
public interface PaywallView extends BaseView {
}
