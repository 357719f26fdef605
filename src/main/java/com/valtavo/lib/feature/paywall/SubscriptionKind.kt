package com.valtavo.lib.feature.paywall

/**
 * What the store says about the user's subscription. NEW: a free trial is offered; LAPSED: no
 * trial is offered any more (the user subscribed before); ACTIVE / CANCELLED_ACTIVE: paid and
 * renewing / paid until the period ends; ON_HOLD: payment failed; PENDING: payment not done yet;
 * UNKNOWN: the store could not tell.
 */
enum class SubscriptionKind {
    UNKNOWN,
    NEW,
    LAPSED,
    PENDING,
    ACTIVE,
    CANCELLED_ACTIVE,
    ON_HOLD,
}
