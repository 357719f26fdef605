/*
 * Maps each paywall plan to the store product id sold for it. create reads the standard ids from
 * resources, while ProOffersFragment builds its own catalog for the win-back products.
 */
package com.valtavo.lib.feature.paywall

import android.content.Context
import com.valtavo.lib.R

/** Product ids the paywall sells, one per plan. */
class PaywallCatalog(
    val yearlyId: String,
    val monthlyId: String,
    val monthlyFallbackId: String,
    val sixMonthId: String,
) {

    /**
     * monthlyFallbackId is never returned here. The when covers every PaywallPlan, so a new plan
     * will not compile until it is given an id.
     */
    fun productIdFor(plan: PaywallPlan): String = when (plan) {
        PaywallPlan.YEAR -> yearlyId
        PaywallPlan.MONTH -> monthlyId
        PaywallPlan.SIX_MONTH -> sixMonthId
    }

    companion object {
        fun create(context: Context): PaywallCatalog = PaywallCatalog(
            context.getString(R.string.product_id_yearly),
            context.getString(R.string.product_id_monthly),
            context.getString(R.string.product_id_winback_monthly),
            context.getString(R.string.sku_six_months_subscription),
        )
    }
}
