/*
 * Wraps a Play Billing client for subscription products. It connects when built, loads product
 * details for a fixed list of ids, turns them into formatted prices and micro amounts, tracks
 * purchases, and derives a subscription status, pushing each result to registered listeners. A
 * successful connection starts the product-details query and a purchase query. A failed connection
 * or failed query fills prices from FallbackPrices and posts a PaywallRetryTask to the main-thread
 * handler. Cached prices and pro state are replayed to listeners added late, and purchase() needs
 * skuProducts filled first, since the billing flow takes a ProductDetails from that map.
 */
package com.services

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.task.GetProMapper
import callbacks.BillingErrorListener
import callbacks.SkuPricesCallback
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.valtavo.lib.App
import com.valtavo.lib.R
import com.valtavo.lib.feature.paywall.FallbackPrices
import com.valtavo.lib.feature.paywall.OfferPrice
import com.valtavo.lib.feature.paywall.PlanPrice
import com.valtavo.lib.feature.paywall.SubscriptionKind
import com.valtavo.lib.feature.paywall.SubscriptionStatus
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref
import runtime.FunctionDispatcher
import tasks.PaywallRetryTask

/**
 * skuCallback and proCallback become single listeners called before the list-based ones.
 * productIds is both the list whose details are queried and the filter that decides which
 * purchases count in updateSubscriptionStatus.
 */
class BillingClientHelper(
    context: Context,
    skuCallback: SkuPricesCallback?,
    proCallback: BillingErrorListener?,
    private val productIds: List<String>
) : ProductDetailsResponseListener, PurchasesUpdatedListener {

    interface ProListener {
        /**
         * The first argument carries the active state stored as proActive by notifyProState, not
         * the loaded flag.
         */
        fun onProStateChanged(proLoaded: Boolean, proInfo: Triple<Any?, Any?, Any?>?, error: Throwable?)
    }

    interface SkuDetailsListener {
        /**
         * Both maps arrive already topped up from FallbackPrices; securityCode holds price amounts
         * in micros keyed by product id.
         */
        fun onSkuDetailsLoaded(skuDetails: LinkedHashMap<String, String>, securityCode: LinkedHashMap<String, Long>)
    }

    interface StatusListener {
        /**
         * Called only when updateStatus sees a status unequal to the previous one.
         */
        fun onStatusChanged(status: SubscriptionStatus)
    }

    /**
     * getInstance passes null for both constructor listeners, so the shared helper reports only
     * through the listener lists.
     */
    private val skuListener: SkuDetailsListener? = skuCallback
    private val proListener: ProListener? = proCallback

    // ── State ────────────────────────────────────────────────────────────────────

    var skuDetailsMap: LinkedHashMap<String, String>? = null
    /**
     * Assigned together with skuDetailsMap in updateSkuDetails, so the two are both null or both
     * set.
     */
    var skuDetailsMicros: LinkedHashMap<String, Long>? = null
    /**
     * Read by purchase and the price getters; null until the first details response or fallback
     * update.
     */
    var skuProducts: LinkedHashMap<String, ProductDetails>? = null

    /**
     * Becomes true on the first notifyProState call and never returns to false; addProListener
     * replays only after that.
     */
    var proLoaded: Boolean = false
    var proActive: Boolean = false
    var proInfo: Triple<Any?, Any?, Any?>? = null
    var proError: Throwable? = null

    /**
     * While purchases is null, updateSubscriptionStatus does nothing; until hasLoadedPurchases is
     * true it reports UNKNOWN.
     */
    var purchases: List<Purchase>? = null
    var hasLoadedPurchases: Boolean = false
    /**
     * Set by launchBillingFlow and consumed once by a successful onPurchasesUpdated; zero days
     * marks a non-trial offer.
     */
    var pendingTrialOffer: Pair<String, Int>? = null
    /**
     * Null means unknown, in which case a state with no relevant purchase leaves the status
     * unchanged.
     */
    var trialEligible: Boolean? = null

    /**
     * Last status delivered, used by updateStatus to drop repeats.
     */
    var currentStatus: SubscriptionStatus? = null

    // ── Listeners ────────────────────────────────────────────────────────────────

    private val skuListeners = CopyOnWriteArrayList<SkuDetailsListener>()
    /**
     * The same list object as skuListeners, so adding through either reaches one set of listeners;
     * copy-on-write lets listeners change during a notification loop.
     */
    @JvmField val skuDetailsListeners = skuListeners
    private val proListeners = CopyOnWriteArrayList<ProListener>()
    /**
     * Status listeners get no replay on registration and only hear later changes.
     */
    val statusListeners = CopyOnWriteArrayList<StatusListener>()

    fun addSkuDetailsListener(listener: SkuDetailsListener) {
        skuListeners.add(listener)
        // Replays cached prices at once; micros!! relies on updateSkuDetails always setting both
        // maps together.
        val details = skuDetailsMap
        val micros = skuDetailsMicros
        if (details != null) listener.onSkuDetailsLoaded(details, micros!!)
    }

    fun addProListener(listener: ProListener) {
        proListeners.add(listener)
        // A listener added after a result hears the stored state immediately, including a stored
        // error.
        if (proLoaded) listener.onProStateChanged(proActive, proInfo, proError)
    }

    fun removeProListener(listener: ProListener) {
        proListeners.remove(listener)
    }

    // ── Billing client ───────────────────────────────────────────────────────────

    val billingClient: BillingClient
    /**
     * The helper and its BillingClient keep the application context rather than any Activity
     * passed in.
     */
    private val appContext: Context = context.applicationContext
    /**
     * Retry tasks, toasts and availability checks are posted here, so they run on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * This task is posted 20 seconds after each connection start and removed as soon as setup
     * finishes or the service disconnects.
     */
    private val retryRunnable = PaywallRetryTask(this, 2)

    init {
        val pendingParams = PendingPurchasesParams.newBuilder()
            .enablePrepaidPlans()
            .enableOneTimeProducts()
            .build()

        billingClient = BillingClient.newBuilder(appContext)
            .setListener(this)
            .enablePendingPurchases(pendingParams)
            .enableAutoServiceReconnection()
            .build()

        // The first listener allows one reconnect; the reconnect's listener does not retry again.
        billingClient.startConnection(StartConnectionListener(this, true))
        mainHandler.postDelayed(retryRunnable, 20000L)
    }

    // ── Startup connection ───────────────────────────────────────────────────────

    private class StartConnectionListener(
        private val helper: BillingClientHelper,
        private val retryOnFailure: Boolean
    ) : BillingClientStateListener {

        /**
         * On OK it cancels the watchdog, requests subscription details for every product id with
         * this helper as listener, then queries purchases. On any other code it cancels the
         * watchdog, fills fallback prices only if none exist yet, posts a retry task and reports
         * an inactive pro state with an error.
         */
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            val h = helper
            h.mainHandler.apply {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    removeCallbacks(h.retryRunnable)

                    val productList = h.productIds.map { id ->
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(id)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                    }

                    val params = QueryProductDetailsParams.newBuilder().setProductList(productList).build()
                    h.billingClient.queryProductDetailsAsync(params, h)
                    h.queryPurchases()
                } else {
                    removeCallbacks(h.retryRunnable)
                    // Wstrzykujemy fallback, jeśli cen jeszcze nie ma
                    if (h.skuDetailsMap == null) {
                        // Empty maps make updateSkuDetails fill every entry that FallbackPrices
                        // knows, so the paywall still has prices.
                        h.updateSkuDetails(LinkedHashMap(), LinkedHashMap())
                    }
                    post(PaywallRetryTask(h, 1))
                    // This sets proLoaded, so listeners added later are replayed this failure.
                    h.notifyProState(false, null, Throwable("Error"))
                }
            }
        }

        /**
         * With retry allowed, the watchdog is rescheduled and a non-retrying connection is
         * started; a second disconnect, or an exception from startConnection, only reports an
         * inactive pro state with an error.
         */
        override fun onBillingServiceDisconnected() {
            val h = helper
            h.mainHandler.apply {
                removeCallbacks(h.retryRunnable)
                try {
                    if (retryOnFailure) {
                        postDelayed(h.retryRunnable, 20000L)
                        h.billingClient.startConnection(StartConnectionListener(h, false))
                    } else {
                        h.notifyProState(false, null, Throwable("Error"))
                    }
                } catch (e: Exception) {
                    h.notifyProState(false, null, Throwable("Error"))
                    e.printStackTrace()
                }
            }
        }
    }

    // ── Product details callback ─────────────────────────────────────────────────

    override fun onProductDetailsResponse(billingResult: BillingResult, productDetailsResult: QueryProductDetailsResult) {
        // A failed query replaces every price with fallbacks and leaves skuProducts as it was, or
        // empty if updateSkuDetails just created it.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            billingResult.debugMessage
            billingResult.responseCode

            // Przy błędzie stosujemy ceny zastępcze
            updateSkuDetails(LinkedHashMap(), LinkedHashMap())
            mainHandler.post(PaywallRetryTask(this, 0))
            return
        }

        // Null lists are treated as empty, so the loops below run zero times.
        val products = productDetailsResult.productDetailsList ?: emptyList()
        val unfetched = productDetailsResult.unfetchedProductList ?: emptyList()

        // A fresh map is built per successful response, dropping products missing from this one.
        skuProducts = LinkedHashMap()
        val skuDetails = LinkedHashMap<String, String>()
        val securityCode = LinkedHashMap<String, Long>()

        for (product in products) {
            try { skuProducts!![product.productId] = product } catch (e: Exception) { e.printStackTrace() }

            try {
                // The base plan's first phase is used; without a base plan, the last paid phase
                // across offers. Example: a product whose only offer has phases 0 then 4990000
                // micros is priced from the 4990000 phase.
                val phase = findFirstPricingPhase(product) ?: findFallbackPricingPhase(product)
                skuDetails[product.productId] = phase?.formattedPrice ?: ""
            } catch (e: Exception) { e.printStackTrace() }

            // Separate try blocks let the amount be stored even if reading the price failed, and
            // the reverse.
            try {
                val phase = findFirstPricingPhase(product) ?: findFallbackPricingPhase(product)
                securityCode[product.productId] = phase?.priceAmountMicros ?: 0L
            } catch (e: Exception) { e.printStackTrace() }
        }

        if (unfetched.isNotEmpty()) {
            unfetched.joinToString(transform = FunctionDispatcher(6))
        }

        for (product in products) {
            product.subscriptionOfferDetails?.forEach { offer ->
                offer.pricingPhases.pricingPhaseList.joinToString(transform = FunctionDispatcher(7))
                product.productId; offer.basePlanId; offer.offerId; offer.offerTags.toString()
            }
        }

        // Gaps are filled and listeners notified before the availability check below is posted.
        updateSkuDetails(skuDetails, securityCode)

        // ── Weryfikacja dostępnych produktów ─────────────────────────────────────────
        val requiredIds = arrayOf(
            appContext.getString(R.string.product_id_monthly),
            appContext.getString(R.string.product_id_yearly)
        )

        // True only if both monthly and yearly ids were returned; winback ids are not checked.
        // Returning only the yearly product gives false.
        val allAvailable = requiredIds.all { expectedId ->
            products.any { it.productId == expectedId }
        }

        mainHandler.post(ProductsListedTask(this, allAvailable, 3))
    }

    // ── Update SKU & notify ──────────────────────────────────────────────────────

    fun updateSkuDetails(skuDetails: LinkedHashMap<String, String>, securityCode: LinkedHashMap<String, Long>) {
        // ── Fallback: wstrzykiwanie domyślnych cen ───
        FallbackPrices.getPrices(appContext).forEach { (key, value) ->
            if (skuDetails[key].isNullOrBlank()) {
                // Only a missing or blank price is replaced, so a fetched price always wins over
                // the fallback.
                skuDetails[key] = value
            }
        }

        // Zero or negative marks a gap: a fetched 4990000 stays, while 0 from a product without
        // phases becomes the fallback amount.
        FallbackPrices.getPriceAmounts(appContext).forEach { (key, value) ->
            if ((securityCode[key] ?: 0L) <= 0L) {
                securityCode[key] = value
            }
        }

        // Stored before any listener runs, so addSkuDetailsListener called inside a callback
        // replays these same maps.
        skuDetailsMap = skuDetails
        skuDetailsMicros = securityCode

        // After any update skuProducts is non-null, so purchase() then fails only on a missing
        // product, with the same toast.
        if (skuProducts == null) skuProducts = LinkedHashMap()

        HashMap(skuDetails)
        App.appName
        HashMap(securityCode)

        // The same mutable maps go to every listener and stay cached, so a listener that edits
        // them changes what later listeners and replays see.
        skuListener?.onSkuDetailsLoaded(skuDetails, securityCode)
        for (listener in skuListeners) listener.onSkuDetailsLoaded(skuDetails, securityCode)
    }

    // ── Purchases ────────────────────────────────────────────────────────────────

    fun queryPurchases() {
        // A fresh BooleanRef and this helper go to the GetProMapper that receives the query
        // result.
        val ref = Ref.BooleanRef()
        // Suspended subscriptions are included so an on-hold purchase can later show up with
        // isSuspended.
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .includeSuspendedSubscriptions(true)
            .build()
        billingClient.queryPurchasesAsync(params, GetProMapper(26, ref, this))
    }

    /**
     * Each purchased item is either acknowledged through acknowledgeListener or, if already
     * acknowledged, marks pro active at once. Pending items are skipped, so a list holding only
     * pending purchases reports nothing, while a null or empty list reports inactive.
     */
    fun handlePurchases(purchases: List<Purchase?>?) {
        purchases?.forEach { purchase ->
            if (purchase != null && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged) {
                    val ackParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    billingClient.acknowledgePurchase(ackParams, acknowledgeListener)
                } else notifyProState(true)
            }
        }
        if (purchases.isNullOrEmpty()) notifyProState(false)
    }

    /**
     * One listener instance serves every acknowledgement request.
     */
    private val acknowledgeListener = PurchaseAcknowledgeListener(this,11)

    /**
     * A missing map, missing product or any exception from launching all end in the same posted
     * toast.
     */
    fun purchase(sku: String, activity: FragmentActivity, isTrial: Boolean?) {
        val products = skuProducts
        if (products == null) {
            mainHandler.post(PurchaseUnavailableToast(21))
            return
        }
        val product = products[sku]
        if (product == null) {
            mainHandler.post(PurchaseUnavailableToast(21))
            return
        }
        try {
            launchBillingFlow(product, activity, isTrial)
        } catch (e: Exception) {
            e.printStackTrace()
            mainHandler.post(PurchaseUnavailableToast(21))
        }
    }

    fun launchBillingFlow(product: ProductDetails, activity: FragmentActivity, isTrial: Boolean?) {
        // A trial request prefers an offer tagged "trial" and falls back to the base plan, the
        // offer without an offerId; other requests use only the base plan.
        val offerDetails = if (isTrial == true) findOfferByTag(product, "trial") ?: findBasePlanOffer(product) else findBasePlanOffer(product)
        val offerToken = offerDetails?.offerToken
        // Without a non-blank offer token the flow is not launched.
        if (offerToken.isNullOrBlank()) {
            mainHandler.post(PurchaseUnavailableToast(21))
            return
        }

        // For a trial offer whose free phase getTrialDays cannot find, this becomes null and
        // nothing is saved after the purchase; a base-plan purchase records 0 days.
        pendingTrialOffer = if (offerDetails?.offerTags?.contains("trial") == true) {
            getTrialDays(product.productId)?.let { Pair(product.productId, it) }
        } else {
            Pair(product.productId, 0)
        }

        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(product)
            .setOfferToken(offerToken)
            .build()

        val flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productDetailsParams)).build()
        billingClient.launchBillingFlow(activity, flowParams)
    }

    /**
     * On OK the pending trial info is saved once, purchases are handled, pro is marked active if
     * any purchase is purchased, and purchases are queried again to refresh ownership.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                pendingTrialOffer?.let { (productId, trialDays) ->
                    pendingTrialOffer = null
                    // Only the first purchase containing the product is saved, and each write
                    // replaces both keys, so only the latest token and its trial days remain.
                    purchases?.firstOrNull { it.products.contains(productId) }?.let { purchase ->
                        appContext.getSharedPreferences("billing_start", Context.MODE_PRIVATE).edit()
                            .putString("token", purchase.purchaseToken)
                            .putInt("trial_days", trialDays)
                            .apply()
                    }
                }
                handlePurchases(purchases)

                if (purchases?.any { it.purchaseState == Purchase.PurchaseState.PURCHASED } == true) {
                    notifyProState(true)
                    Toast.makeText(App.instance, "Purchase success!", Toast.LENGTH_SHORT).show()
                }
                queryPurchases()
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                Toast.makeText(App.instance, "Purchase canceled!", Toast.LENGTH_SHORT).show()
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // An owned subscription still goes through handlePurchases, so pro can become
                // active from this response.
                handlePurchases(purchases)
                Toast.makeText(App.instance, "Already owned", Toast.LENGTH_SHORT).show()
            }
            else -> {
                // Any other code shows the library's debug message unchanged.
                Toast.makeText(App.instance, billingResult.debugMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun refreshPurchasesIfReady() {
        // The query is skipped while the client is not connected.
        if (billingClient.isReady) queryPurchases()
    }

    // ── Queries & Trial days ──────────────────────────────────────────────────────

    fun getProductDetails(productId: String?): ProductDetails? = skuProducts?.get(productId)

    /**
     * Only the base plan's first phase counts; unlike the details response, no other offer is
     * tried.
     */
    fun getPlanPrice(productId: String): PlanPrice? {
        val productDetails = getProductDetails(productId) ?: return null
        val pricePhase = findFirstPricingPhase(productDetails) ?: return null
        return pricePhase.toPlanPrice()
    }

    fun getWinbackOfferPrice(productId: String?): OfferPrice? {
        val product = getProductDetails(productId) ?: return null
        val dto = findOfferByTag(product, "winback") ?: return null
        val pricingPhases = dto.pricingPhases?.pricingPhaseList ?: return null
        // An intro price needs at least two phases; phases of 1990000 then 4990000 micros give
        // first 1990000, last 4990000.
        if (pricingPhases.size < 2) return null
        return OfferPrice(pricingPhases.first().toPlanPrice(), pricingPhases.last().toPlanPrice())
    }

    fun getTrialDays(productId: String): Int? {
        val offer = getProductDetails(productId)?.let { product -> findOfferByTag(product, "trial") } ?: return null
        // The first free phase of the trial offer defines the trial length; no free phase means no
        // trial days.
        val zeroPrice = offer.pricingPhases?.pricingPhaseList?.firstOrNull { it.priceAmountMicros == 0L } ?: return null
        val period = zeroPrice.billingPeriod
        val cycles = zeroPrice.billingCycleCount
        // Only the first unit of the ISO 8601 period is read, so "P1M2D" counts as one month.
        val matchResult = Regex("P(\\d+)([DWMY])").find(period) ?: return null
        val number = matchResult.groupValues[1].toInt()
        val unit = matchResult.groupValues[2]
        // Months count as 30 days and years as 365.
        val totalDays = number * when (unit) {
            "D" -> 1
            "W" -> 7
            "M" -> 30
            else -> 365
        }
        // Cycles below 1 count as one: "P1W" with 2 cycles gives 14, "P1M" with 0 cycles gives 30.
        return maxOf(1, cycles) * totalDays
    }

    /**
     * proLoaded is set true whatever the argument, and the argument becomes proActive, so later
     * addProListener calls replay exactly this state.
     */
    fun notifyProState(proLoaded: Boolean, proInfo: Triple<Any?, Any?, Any?>? = null, error: Throwable? = null) {
        this.proLoaded = true
        this.proActive = proLoaded
        this.proInfo = proInfo
        this.proError = error
        proListener?.onProStateChanged(proLoaded, proInfo, error)
        for (listener in proListeners) listener.onProStateChanged(proLoaded, proInfo, error)
    }

    // ── Subscription status logic ────────────────────────────────────────────────

    fun updateSubscriptionStatus() {
        val allPurchases = purchases ?: return
        if (!hasLoadedPurchases) {
            updateStatus(SubscriptionStatus(SubscriptionKind.UNKNOWN))
            return
        }

        val relevant = allPurchases.filter { purchase -> purchase.products.any { productIds.contains(it) } }
        val activePurchases = relevant.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }

        // Preference order: purchased, not suspended and renewing; then purchased and not
        // suspended; then the last purchased one; then the first pending. With one suspended
        // purchase and one pending, the suspended one wins and is reported ON_HOLD.
        val active = activePurchases.firstOrNull { !it.isSuspended && it.isAutoRenewing }
            ?: activePurchases.firstOrNull { !it.isSuspended }
            ?: activePurchases.lastOrNull()
            ?: relevant.firstOrNull { it.purchaseState == Purchase.PurchaseState.PENDING }

        if (active != null) {
            // Pending is checked before suspension, and suspension before renewal.
            val kind = when {
                active.purchaseState == Purchase.PurchaseState.PENDING -> SubscriptionKind.PENDING
                active.isSuspended -> SubscriptionKind.ON_HOLD
                active.isAutoRenewing -> SubscriptionKind.ACTIVE
                else -> SubscriptionKind.CANCELLED_ACTIVE
            }
            // trialDaysGranted is non-null only when the token matches the one saved at purchase
            // time.
            val status = SubscriptionStatus(
                kind = kind,
                activeProductId = active.products.lastOrNull(),
                purchaseToken = active.purchaseToken,
                purchaseTime = active.purchaseTime,
                trialDaysGranted = getTrialDaysForPurchase(active.purchaseToken)
            )
            updateStatus(status)
            return
        }

        val eligible = trialEligible
        if (eligible == null) return
        // Without an active purchase, known ineligibility gives UNKNOWN.
        if (!eligible) {
            updateStatus(SubscriptionStatus(SubscriptionKind.UNKNOWN))
            return
        }

        val monthlyDetails = getProductDetails(appContext.getString(R.string.product_id_monthly))
        val monthlyOffer = monthlyDetails?.let { findOfferByTag(it, "trial") }
        
        // Yearly is checked only when monthly has no trial offer; a trial on either gives NEW,
        // none gives LAPSED.
        val yearlyOffer = if (monthlyOffer == null) {
            getProductDetails(appContext.getString(R.string.product_id_yearly))?.let { findOfferByTag(it, "trial") }
        } else null

        val kind = if (monthlyOffer != null || yearlyOffer != null) SubscriptionKind.NEW else SubscriptionKind.LAPSED
        updateStatus(SubscriptionStatus(kind))
    }

    private fun getTrialDaysForPurchase(purchaseToken: String?): Int? {
        val prefs = appContext.getSharedPreferences("billing_start", Context.MODE_PRIVATE)
        // A token other than the saved one yields null rather than zero days.
        return if (prefs.getString("token", null) == purchaseToken) prefs.getInt("trial_days", 0) else null
    }

    private fun updateStatus(newStatus: SubscriptionStatus) {
        // Equality comes from SubscriptionStatus's equals, so an equal status reaches no listener.
        if (newStatus == currentStatus) return
        currentStatus = newStatus
        newStatus.toString()
        for (listener in statusListeners) listener.onStatusChanged(newStatus)
    }

    companion object {
        /**
         * Volatile so the unlocked read in getInstance sees a fully published helper.
         */
        @Volatile private var instance: BillingClientHelper? = null

        fun findBasePlanOffer(productDetails: ProductDetails): ProductDetails.SubscriptionOfferDetails? {
            return productDetails.subscriptionOfferDetails?.firstOrNull { it.offerId == null }
        }

        private fun findFirstPricingPhase(productDetails: ProductDetails): ProductDetails.PricingPhase? {
            return findBasePlanOffer(productDetails)?.pricingPhases?.pricingPhaseList?.firstOrNull()
        }

        private fun findOfferByTag(productDetails: ProductDetails, tag: String): ProductDetails.SubscriptionOfferDetails? {
            return productDetails.subscriptionOfferDetails?.firstOrNull { it.offerTags.contains(tag) }
        }

        // Ostatnia płatna faza spośród wszystkich ofert
        private fun findFallbackPricingPhase(productDetails: ProductDetails): ProductDetails.PricingPhase? {
            val firstOffer = productDetails.subscriptionOfferDetails ?: return null
            var paidPhase: ProductDetails.PricingPhase? = null
            for (offer in firstOffer) {
                for (phase in offer.pricingPhases.pricingPhaseList) {
                    if (phase.priceAmountMicros > 0) paidPhase = phase
                }
            }
            return paidPhase
        }

        private fun ProductDetails.PricingPhase.toPlanPrice(): PlanPrice {
            return PlanPrice(this.formattedPrice, this.priceCurrencyCode, this.priceAmountMicros)
        }

        /**
         * Double-checked locking creates one helper; contexts passed on later calls are ignored.
         */
        fun getInstance(context: Context): BillingClientHelper {
            val local = instance
            if (local != null) return local
            return synchronized(this) {
                val obj = instance
                if (obj != null) obj else {
                    val applicationContext = context.applicationContext
                    // These four ids are queried for details and define which purchases count; the
                    // availability check uses only monthly and yearly.
                    val list = listOf(
                        applicationContext.getString(R.string.product_id_monthly),
                        applicationContext.getString(R.string.product_id_winback_monthly),
                        applicationContext.getString(R.string.product_id_winback_yearly),
                        applicationContext.getString(R.string.product_id_yearly)
                    )
                    val helper = BillingClientHelper(applicationContext, null, null, list)
                    instance = helper
                    App.appName
                    helper
                }
            }
        }
    }
}
