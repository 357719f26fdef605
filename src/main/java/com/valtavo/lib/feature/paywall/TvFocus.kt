package com.valtavo.lib.feature.paywall

import android.view.View
import com.valtavo.lib.R

/** D-pad navigation of the paywall on TV: plans, then the buy button, then close. */
object TvFocus {
    fun setup(root: View) {
        val order = listOf(R.id.yearOption, R.id.monthOption, R.id.ctaButton, R.id.closeButton)
            .mapNotNull { root.findViewById<View>(it) }
        order.forEach { it.isFocusable = true }
        order.zipWithNext { above, below ->
            above.nextFocusDownId = below.id
            below.nextFocusUpId = above.id
        }
        root.findViewById<View>(R.id.ctaButton)?.requestFocus()
    }
}
