package com.valtavo.lib.feature.paywall

/** A price as the store gives it: its display text, currency and amount in micros. */
data class PlanPrice(
    val formatted: String,
    val currencyCode: String,
    val micros: Long,
)
