package com.valtavo.lib.feature.paywall

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/** Price arithmetic for the paywall: per-month amounts and savings against the monthly plan. */
object PriceFormat {

    /** [price] divided by [months], formatted in the price's currency. */
    fun perMonth(price: PlanPrice, months: Int): String {
        val amount = price.micros / 1_000_000.0 / months
        val format = NumberFormat.getCurrencyInstance(Locale.getDefault())
        return try {
            format.currency = Currency.getInstance(price.currencyCode)
            format.format(amount)
        } catch (e: IllegalArgumentException) {
            String.format(Locale.getDefault(), "%.2f %s", amount, price.currencyCode)
        }
    }

    /**
     * Whole percent saved by [plan] against [months] of [monthly], rounded down; null when there is
     * no saving.
     */
    fun savingsPercent(monthly: PlanPrice, plan: PlanPrice, months: Int): Int? {
        val full = monthly.micros * months
        if (full <= 0L) return null
        val percent = Math.floor((1.0 - plan.micros.toDouble() / full) * 100.0).toInt()
        return if (percent > 0) percent else null
    }
}
