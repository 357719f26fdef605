/*
 * Lets a TextView open its links while other touches fall through. Each touch is mapped to a
 * character offset, and LinkMovementMethod handles it only when a ClickableSpan sits there;
 * otherwise false leaves the event unconsumed.
 */
package com.valtavo.lib.feature.paywall

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

/** Opens links on tap and lets every other touch pass through to the views below. */
class LinkOnlyMovementMethod : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val layout = widget.layout ?: return false
        // Touch coordinates become text coordinates: padding is subtracted and scroll added. For
        // example, x 50 with 16 px left padding and no scroll gives 34.
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val line = layout.getLineForVertical(y)
        val offset = layout.getOffsetForHorizontal(line, x.toFloat())
        val links = buffer.getSpans(offset, offset, ClickableSpan::class.java)
        return if (links.isNotEmpty()) super.onTouchEvent(widget, buffer, event) else false
    }

    companion object {
        val instance: LinkOnlyMovementMethod by lazy { LinkOnlyMovementMethod() }
    }
}
