package com.valtavo.lib.feature.paywall

import android.content.Context
import com.valtavo.lib.R

/**
 * Everything the paywall screens show about prices. Built by [PaywallBillingHelper] from the
 * store's answer; before that, [placeholder] fills it from the fallback prices.
 */
data class PaywallPrices(
    val yearlyPrice: String,
    val monthlyPrice: String,
    val yearlyPerMonth: String?,
    val yearlySavings: Int?,
    val sixMonthPrice: String?,
    val sixMonthPerMonth: String?,
    val sixMonthSavings: Int?,
    val yearlyOfferPrice: String?,
    val yearlyOfferPerMonth: String?,
    val monthlyOfferPrice: String?,
    val offerDiscount: Int?,
    val sixMonthOfferPrice: String?,
    val sixMonthOfferPerMonth: String?,
    val yearTrialDays: Int?,
    val monthTrialDays: Int?,
    val yearlySaving: String?,
    /** True for fallback prices shown before the store answered; they do not count as loaded. */
    val isPlaceholder: Boolean = false,
) {

    /** The monthly plan shows the saving it misses against the yearly plan. */
    val monthlySavings: Int?
        get() = yearlySavings

    /** Note under the yearly price: what it comes to per month. */
    val yearlyNote: String?
        get() = yearlyPerMonth

    /** Free days of the trial, when the store offers one. */
    val trialDays: Int?
        get() = yearTrialDays ?: monthTrialDays

    companion object {

        /** No prices known yet. */
        fun defaults(): PaywallPrices = PaywallPrices(
            "", "", null, null, null, null, null, null, null, null, null, null, null, null, null, null,
        )

        /**
         * [base] with what it lacks taken from the fallback prices and the trial lengths last seen
         * in the store, marked as placeholder.
         */
        fun placeholder(context: Context, base: PaywallPrices): PaywallPrices {
            val catalog = PaywallCatalog.create(context)
            val labels = FallbackPrices.getPrices(context)
            val amounts = FallbackPrices.getPriceAmounts(context)
            val currency = context.getString(R.string.fallback_price_currency)
            fun price(id: String): PlanPrice? =
                amounts[id]?.let { PlanPrice(labels[id] ?: "", currency, it) }
            val yearly = price(catalog.yearlyId)
            val monthly = price(catalog.monthlyId) ?: price(catalog.monthlyFallbackId)
            val sixMonth = price(catalog.sixMonthId)
            // Trial days as PaywallBillingHelper cached them; 0 stands for no trial.
            val trials = context.getSharedPreferences("paywall_trials", Context.MODE_PRIVATE)
            return base.copy(
                yearlyPrice = base.yearlyPrice.ifBlank { yearly?.formatted ?: "" },
                monthlyPrice = base.monthlyPrice.ifBlank { monthly?.formatted ?: "" },
                yearlyPerMonth = base.yearlyPerMonth ?: yearly?.let { PriceFormat.perMonth(it, 12) },
                yearlySavings = base.yearlySavings
                    ?: if (yearly != null && monthly != null) PriceFormat.savingsPercent(monthly, yearly, 12) else null,
                sixMonthPrice = base.sixMonthPrice ?: sixMonth?.formatted,
                sixMonthPerMonth = base.sixMonthPerMonth ?: sixMonth?.let { PriceFormat.perMonth(it, 6) },
                sixMonthSavings = base.sixMonthSavings
                    ?: if (sixMonth != null && monthly != null) PriceFormat.savingsPercent(monthly, sixMonth, 6) else null,
                yearTrialDays = base.yearTrialDays ?: trials.getInt("year", 0).takeIf { it > 0 },
                monthTrialDays = base.monthTrialDays ?: trials.getInt("month", 0).takeIf { it > 0 },
                isPlaceholder = true,
            )
        }
    }
}
