/*
 * Shrinks a TextView's font so its text fits on one line in the width of the view whose layout
 * changed, minus that view's padding, the first child of the text's parent, the text's start
 * margin and an 8dp gap. It grows the text back to the size cached on the first call once the text
 * fits again.
 */
package com.valtavo.lib.feature.paywall

import android.text.TextPaint
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valtavo.lib.R
import kotlin.math.abs

class TextAutoFitListener(
    val container: View,
    val textView: TextView,
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View?, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        val row = (textView.parent as View) as? ViewGroup
        val timer = row?.getChildAt(0)
        val lp = textView.layoutParams as? ViewGroup.MarginLayoutParams

        val available = (right - left) -
                container.paddingLeft - container.paddingRight -
                (timer?.width ?: 0) -
                (lp?.marginStart ?: 0) -
                (8 * textView.resources.displayMetrics.density).toInt()

        // If there is no usable width, the current size is kept.
        if (available <= 0) return

        // Cache the original text size
        val baseSize = (textView.getTag(R.id.text_auto_fit_base_size) as? Float)
            ?: textView.textSize.also { textView.setTag(R.id.text_auto_fit_base_size, it) }

        val textPaint = TextPaint(textView.paint)
        textPaint.textSize = baseSize
        val textWidth = textPaint.measureText(textView.text.toString())

        // Shrink only when the text does not fit, otherwise go back to the original size
        val updatedFontSize = if (textWidth > available) baseSize * available / textWidth else baseSize
        val currentFontSize = textView.textSize

        // Sizes within half a pixel of the current one return early, which skips a setTextSize
        // call and the relayout it requests.
        val newFontSizePx = if (abs(updatedFontSize - currentFontSize) > 0.5f) updatedFontSize else return

        // Posted, so the size changes after this layout callback returns rather than during it.
        textView.post {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newFontSizePx)
        }
    }
}
