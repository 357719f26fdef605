package com.valtavo.lib.feature.paywall

/** Screen chosen by PaywallActivity's router. */
enum class PaywallTarget {
    TRIAL,
    FULL,
    WINBACK,
    MANAGE,
}
