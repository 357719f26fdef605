package com.valtavo.lib.feature.paywall

/** Subscription state reported by [com.services.BillingClientHelper] to its status listeners. */
data class SubscriptionStatus(
    val kind: SubscriptionKind,
    val activeProductId: String? = null,
    val purchaseToken: String? = null,
    val purchaseTime: Long = 0L,
    val trialDaysGranted: Int? = null,
)
