package com.valtavo.lib.feature.paywall

/** A discounted offer: the offer price of its first phase and the base price it renews at. */
data class OfferPrice(
    val offer: PlanPrice,
    val base: PlanPrice,
)
