/*
 * Connects one paywall screen to BillingClientHelper: it shows provisional prices, registers price
 * and pro-state callbacks, and turns Play plan and offer prices into a PaywallPrices for the
 * Listener. start must run first. A purchase asked for before real prices arrive is kept in
 * pendingProductId and launched by launchPending once the price callback succeeds. A 12 s timeout,
 * failed loads and some errors set priceFailed, which makes later requests reconnect through
 * connect. The purchasePending latch blocks a second launch for 1.2 s. release detaches every
 * callback, and each entry point returns early once released is set.
 */
package com.valtavo.lib.feature.paywall

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.BillingFlowParams
import com.services.BillingClientHelper
import com.valtavo.lib.App
import com.valtavo.lib.data.repo.Repository

/**
 * One instance per screen; its callbacks stay registered on the shared helper until release.
 */
class PaywallBillingHelper(

    private val activity: FragmentActivity,

    private val repository: Repository,

    val catalog: PaywallCatalog,

    private val listener: Listener

) {



    /**
     * Most calls arrive through runOnMain; start calls onPricesLoaded and setLoading directly on
     * its own thread.
     */
    interface Listener {

        fun onPricesLoaded(prices: PaywallPrices)

        fun setLoading(loading: Boolean)

        fun onProReady()

        fun onDismissed()

        fun onPurchaseError()

        fun onCancelled()

    }



    /**
     * Main-thread handler for the price timeout, the latch resets and runOnMain posts.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var billing: BillingClientHelper? = null

    /**
     * Holds either placeholder prices or real Play prices; pricesReady tells them apart.
     */
    var prices: PaywallPrices? = null

    /**
     * Product waiting for real prices; it is cleared when launched, reset or released.
     */
    private var pendingProductId: String? = null

    private var pendingUpgrade: Boolean? = null

    /**
     * Set when a flow is launched and cleared 1200 ms later, so repeated taps do not open two
     * flows.
     */
    private var purchasePending = false

    /**
     * Set when loading failed or timed out; purchase and resetAndReconnect then call connect
     * again.
     */
    private var priceFailed = false

    /**
     * Volatile because callbacks and posted blocks may check it from threads other than the one
     * calling release.
     */
    @Volatile internal var released = false



    // Si Play no entrega precios a tiempo, la carga se da por fallida.
    private val priceTimeout = Runnable {
        // Does nothing if real prices arrived before the 12 s ran out.
        if (!released && !pricesReady()) {
            priceFailed = true
            listener.setLoading(false)
        }
    }

    private val detailsCb = object : BillingClientHelper.SkuDetailsListener {
        override fun onSkuDetailsLoaded(priceLabels: LinkedHashMap<String, String>, extra: LinkedHashMap<String, Long>) {
            if (released) return
            // The monthly label is cached in App as soon as it is known, even if the rest of the
            // load then fails.
            priceLabels?.get(catalog.monthlyId)?.let { App.monthlyPriceLabel = it }
            val billing = billing
            // Yearly and monthly prices are required, with monthlyFallbackId used when monthlyId
            // is missing; six-month prices and offers are optional and stay null.
            val loaded: PaywallPrices? = if (billing != null) {
                val yearly = billing.getPlanPrice(catalog.yearlyId)
                if (yearly != null) {
                    val monthly = billing.getPlanPrice(catalog.monthlyId) ?: billing.getPlanPrice(catalog.monthlyFallbackId)
                    if (monthly == null) null else {
                        val sixMonth = billing.getPlanPrice(catalog.sixMonthId)
                        val yearlyOffer = billing.getWinbackOfferPrice(catalog.yearlyId)
                        val monthlyOffer = billing.getWinbackOfferPrice(catalog.monthlyId)
                        val sixMonthOffer = billing.getWinbackOfferPrice(catalog.sixMonthId)
                        val yearlyPerMonth = PriceFormat.perMonth(yearly, 12)
                        val yearlySavings = PriceFormat.savingsPercent(monthly, yearly, 12)
                        val sixMonthPrice = sixMonth?.formatted
                        val sixMonthPerMonth = sixMonth?.let { PriceFormat.perMonth(it, 6) }
                        val sixMonthSavings = sixMonth?.let { PriceFormat.savingsPercent(monthly, it, 6) }
                        val yearlyOfferPrice = yearlyOffer?.offer?.formatted
                        val yearlyOfferPerMonth = yearlyOffer?.let { PriceFormat.perMonth(it.offer, 12) }
                        val monthlyOfferPrice = monthlyOffer?.offer?.formatted
                        // Descuento de la oferta sobre el precio base; solo vale entre 1 y 99 %.
                        val discountOffer = yearlyOffer ?: monthlyOffer
                        val offerDiscount: Int? = if (discountOffer != null && discountOffer.base.micros > 0L) {
                            // Example: base 9,990,000 micros and offer 4,990,000 give (1 - 0.4995)
                            // * 100 = 50.05, floored to 50; an offer equal to or above the base
                            // gives 0 or less, hence null.
                            val percent = Math.floor((1.0 - discountOffer.offer.micros.toDouble() / discountOffer.base.micros) * 100.0).toInt()
                            if (percent in 1..99) percent else null
                        } else null
                        val sixMonthOfferPrice = sixMonthOffer?.offer?.formatted
                        val sixMonthOfferPerMonth = sixMonthOffer?.let { PriceFormat.perMonth(it.offer, 6) }
                        val yearTrialDays = billing.getTrialDays(catalog.yearlyId)
                        val monthTrialDays = billing.getTrialDays(catalog.monthlyId)
                        // Ahorro del plan anual frente a doce meses del mensual.
                        val saving = monthly.micros * 12 - yearly.micros
                        // The saving is put in a PlanPrice with the yearly currency and an empty
                        // label, then formatted with a one-month count.
                        val yearlySaving = if (saving > 0L) PriceFormat.perMonth(PlanPrice("", yearly.currencyCode, saving), 1) else null
                        PaywallPrices(
                            yearly.formatted, monthly.formatted, yearlyPerMonth, yearlySavings,
                            sixMonthPrice, sixMonthPerMonth, sixMonthSavings,
                            yearlyOfferPrice, yearlyOfferPerMonth, monthlyOfferPrice, offerDiscount,
                            sixMonthOfferPrice, sixMonthOfferPerMonth,
                            yearTrialDays, monthTrialDays, yearlySaving
                        )
                    }
                } else null
            } else null
            // The timeout is cancelled on success and on failure, since this callback settles the
            // load either way.
            handler.removeCallbacks(priceTimeout)
            if (loaded != null) {
                prices = loaded
                // Trial days are stored under "paywall_trials", with 0 for a plan without a trial.
                activity.getSharedPreferences("paywall_trials", Context.MODE_PRIVATE).edit()
                    .putInt("year", loaded.yearTrialDays ?: 0)
                    .putInt("month", loaded.monthTrialDays ?: 0)
                    .apply()
                priceFailed = false
                runOnMain { listener.onPricesLoaded(loaded) }
                // Runs a purchase that was queued while waiting for prices.
                launchPending()
                return
            }
            // Any missing required price counts as a failed load, so the next purchase request
            // reconnects.
            priceFailed = true
            runOnMain { listener.setLoading(false) }
        }
    }

    private val proCb = object : BillingClientHelper.ProListener {
        override fun onProStateChanged(isPro: Boolean, purchase: Triple<Any?, Any?, Any?>?, error: Throwable?) {
            if (released) return
            if (purchase != null) {
                App.lastPurchase = purchase
            }
            // Only the change from status 0 to 1 calls onProReady, so repeated pro events do not
            // call it again.
            if (isPro && repository.getSubscriptionStatus() == 0) {
                repository.setSubscriptionStatus(1)
                runOnMain { listener.onProReady() }
                return
            }
            // An error counts only while real prices are missing; after that it is ignored here.
            if (error != null && !pricesReady()) {
                priceFailed = true
                handler.removeCallbacks(priceTimeout)
                runOnMain { listener.onPurchaseError() }
            }
        }
    }



    /**
     * Compra [productId]. Si Play aún no está listo, con [waitForPrices] la compra queda pendiente
     * y se lanza al llegar los precios; si no, se reinicia la conexión.
     */
    fun purchase(productId: String?, upgrade: Boolean, waitForPrices: Boolean) {
        if (released) return
        // Status 1 already counts as bought, so no flow is launched.
        if (repository.getSubscriptionStatus() == 1) {
            pendingProductId = null
            runOnMain { listener.onProReady() }
            return
        }
        val billing = billing
        // With details and real prices in place the purchase launches at once.
        if (billing != null && billing.skuProducts != null && pricesReady()) {
            pendingProductId = productId
            pendingUpgrade = upgrade
            launchPending()
            return
        }
        // Without waiting, the request is dropped: resetAndReconnect clears pendingProductId and
        // shows loading.
        if (!waitForPrices) {
            resetAndReconnect()
            return
        }
        pendingProductId = productId
        pendingUpgrade = upgrade
        // A live connection that has not failed will call launchPending itself when prices arrive.
        if (this.billing == null || priceFailed) {
            connect()
        }
    }

    /** Cambia la suscripción actual ([oldPurchaseToken]) al plan [plan]. */
    fun changePlan(plan: PaywallPlan, oldPurchaseToken: String?, deferred: Boolean) {
        if (released) return
        val billing = billing
        // Any missing prerequisite, or a flow launched less than 1.2 s ago, leads to a reconnect
        // and no change flow.
        if (billing == null || billing.skuProducts == null || !pricesReady() || purchasePending) {
            resetAndReconnect()
            return
        }
        val productId = catalog.productIdFor(plan)
        val details = billing.getProductDetails(productId)
        if (details != null) {
            billing.pendingTrialOffer = null
            // Without product details or a base-plan offer the code falls through to
            // onPurchaseError.
            val offer = BillingClientHelper.findBasePlanOffer(details)
            if (offer != null) {
                val launched = try {
                    val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(details).setOfferToken(offer.offerToken).build()
                    // DEFERRED makes the new plan start when the current one ends;
                    // CHARGE_FULL_PRICE replaces it right away at the full price.
                    val replacementMode = if (deferred) {
                        BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.DEFERRED
                    } else {
                        BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE
                    }
                    val updateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(oldPurchaseToken).setSubscriptionReplacementMode(replacementMode).build()
                    billing.billingClient.launchBillingFlow(
                        activity,
                        BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams))
                            .setSubscriptionUpdateParams(updateParams).build()
                    )
                    // Counts as launched whenever launchBillingFlow returns without throwing.
                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
                if (launched) {
                    purchasePending = true
                    handler.postDelayed({ purchasePending = false }, 1200L)
                    return
                }
            }
        }
        // Reached when details or offer are missing or launching threw.
        runOnMain { listener.onPurchaseError() }
    }

    /** Lanza la compra pendiente si Play ya está conectado y con precios. */
    fun launchPending() {
        if (released || purchasePending) return
        val productId = pendingProductId ?: return
        val billing = billing
        // If Play is not ready yet, productId stays pending for the next successful price load.
        if (billing != null && pricesReady() && billing.skuProducts != null) {
            pendingProductId = null
            purchasePending = true
            // pendingUpgrade may be null here when only release has reset it; purchase always sets
            // it along with the product.
            billing.purchase(productId, activity, pendingUpgrade)
            runOnMain { listener.setLoading(false) }
            handler.postDelayed({ purchasePending = false }, 1200L)
        }
    }

    /** Hay precios reales de Play (no los provisionales). */
    fun pricesReady(): Boolean {
        // A local copy lets the null check and isPlaceholder read the same value.
        val prices = prices
        return prices != null && !prices.isPlaceholder
    }

    fun runOnMain(block: () -> Unit) {
        if (released) return
        // On the main thread the block runs inline; otherwise it is posted and released is checked
        // again when it runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
            return
        }
        handler.post { if (!released) block() }
    }

    /** Vuelve a registrarse en [BillingClientHelper] y espera los precios. */
    fun connect() {
        purchasePending = false
        priceFailed = false
        // Old callbacks are removed before re-adding, so the helper never holds them twice.
        billing?.skuDetailsListeners?.remove(detailsCb)
        billing?.removeProListener(proCb)
        billing = null
        val helper = BillingClientHelper.getInstance(activity)
        billing = helper
        helper.addSkuDetailsListener(detailsCb)
        helper.addProListener(proCb)
        // prices are not reset here, so prices that are already real launch any pending purchase
        // at once.
        if (pricesReady()) {
            launchPending()
            return
        }
        handler.removeCallbacks(priceTimeout)
        // Restarts the 12 s countdown for the new connection.
        handler.postDelayed(priceTimeout, 12000L)
    }

    fun resetAndReconnect() {
        pendingProductId = null
        runOnMain { listener.setLoading(true) }
        // Reconnects only when there is no helper or the last load failed; otherwise it waits for
        // the callback already registered.
        if (billing != null && !priceFailed) return
        connect()
    }

    fun release() {
        // Set first, so callbacks running at the same time stop at their released checks.
        released = true
        pendingProductId = null
        pendingUpgrade = null
        purchasePending = false
        // Passing null removes every pending timeout, latch reset and posted runOnMain block.
        handler.removeCallbacksAndMessages(null)
        billing?.skuDetailsListeners?.remove(detailsCb)
        billing?.removeProListener(proCb)
        billing = null
        prices = null
    }

    /** Muestra precios provisionales y se conecta a Play. */
    fun start() {
        if (released) return
        // Placeholder prices are shown only the first time, so calling start again keeps loaded
        // prices.
        if (prices == null) {
            val placeholder = PaywallPrices.placeholder(activity, PaywallPrices.defaults())
            prices = placeholder
            listener.onPricesLoaded(placeholder)
        }
        listener.setLoading(false)
        // Callbacks are registered only when there is no helper yet, so start can be called again
        // without adding them twice.
        if (billing == null) {
            val helper = BillingClientHelper.getInstance(activity)
            billing = helper
            helper.addSkuDetailsListener(detailsCb)
            helper.addProListener(proCb)
        }
        if (pricesReady()) {
            launchPending()
            return
        }
        handler.removeCallbacks(priceTimeout)
        handler.postDelayed(priceTimeout, 12000L)
    }

}
