package com.valtavo.lib.feature.paywall

/** Subscription plans the paywall screens offer. */
enum class PaywallPlan {
    YEAR,
    MONTH,
    SIX_MONTH,
}
