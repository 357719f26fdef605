package com.valtavo.lib.feature.paywall

import android.text.util.Linkify
import android.widget.TextView

/** Makes the web addresses in the paywall's legal text tappable. */
object LegalText {
    fun bind(textView: TextView) {
        if (Linkify.addLinks(textView, Linkify.WEB_URLS)) {
            textView.movementMethod = LinkOnlyMovementMethod.instance
        }
    }
}
