/*
 * Turns one input into a CharSequence, with kind choosing both the cast and the conversion. Kinds
 * 0 to 5 delegate to static a methods; kind 6 and above read Play Billing fields directly. A
 * mismatched input fails at the cast.
 */
package runtime

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.UnfetchedProduct
import com.inmobi.media.di
import com.inmobi.media.f3
import com.inmobi.media.hi
import com.inmobi.media.hj
import com.inmobi.media.im
import com.inmobi.media.pi
import com.inmobi.media.qi
import com.inmobi.unification.sdk.model.initialization.TimeoutConfigurations
import org.json.JSONObject

class FunctionDispatcher(private val kind: Int) : (Any?) -> CharSequence {
    override fun invoke(input: Any?): CharSequence =
        when (kind) {
            0 -> di.a(input as String)
            1 -> hi.a("a_i_dep", input as String)
            2 -> hj.a(input as f3)
            3 -> im.a(input as f3)
            4 -> pi.a(input as qi)
            5 -> TimeoutConfigurations.a(input as JSONObject)
            6 -> (input as UnfetchedProduct).productId
            else -> {
                // For example, price "$4.99", period "P1M" and recurrence mode 1 give "$4.99/P1M
                // mode=1".
                val pricingPhase = input as ProductDetails.PricingPhase
                "${pricingPhase.formattedPrice}/${pricingPhase.billingPeriod} mode=${pricingPhase.recurrenceMode}"
            }
        }
}
