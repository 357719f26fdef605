package com.valtavo.lib.feature.paywall

/** Which offer screen the paywall shows: free trial, full prices, or the win-back discount. */
enum class PaywallMode {
    TRIAL,
    FULL,
    WINBACK,
}
