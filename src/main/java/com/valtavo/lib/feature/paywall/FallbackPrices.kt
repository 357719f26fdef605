package com.valtavo.lib.feature.paywall

import android.content.Context
import com.valtavo.lib.R

/**
 * Prices shown while the store has not answered (or cannot): product id -> price label, and
 * product id -> amount in micros. Both come from the app's resources.
 */
object FallbackPrices {

    @JvmStatic
    fun getPrices(context: Context): Map<String, String> {
        val res = context.resources
        val ids = res.getStringArray(R.array.fallback_price_products)
        val labels = res.getStringArray(R.array.fallback_price_labels)
        val prices = LinkedHashMap<String, String>()
        for (i in ids.indices) prices[ids[i]] = labels[i]
        return prices
    }

    @JvmStatic
    fun getPriceAmounts(context: Context): Map<String, Long> {
        val res = context.resources
        val ids = res.getStringArray(R.array.fallback_price_products)
        val micros = res.getStringArray(R.array.fallback_price_micros)
        val amounts = LinkedHashMap<String, Long>()
        for (i in ids.indices) amounts[ids[i]] = micros[i].toLong()
        return amounts
    }
}
