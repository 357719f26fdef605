package com.valtavo.lib.feature.paywall

import android.content.res.Configuration
import android.content.res.Resources

/** Picks the paywall layout: the compact one on short or landscape screens. */
object PaywallLayout {
    fun isCompact(res: Resources): Boolean {
        val config = res.configuration
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE || config.screenHeightDp < 640
    }
}
