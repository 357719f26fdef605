/*
 * Lists the yearly, six-month and monthly plans with their prices and buys the selected one.
 * onViewCreated wires the rows and buttons, starts the countdown in WINBACK mode and, unless in
 * preview, creates a PaywallBillingHelper whose onPricesLoaded calls show() to fill the rows.
 * buy() takes the selected plan's product id from the helper's catalog. In WINBACK mode it first
 * tries to launch the store's win-back offer directly and uses the helper's purchase only when
 * none is found. View fields are set in onViewCreated and cleared in onDestroyView, so late
 * callbacks check isUiReady or a null field.
 */
package com.valtavo.lib.feature.paywall

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.android.billingclient.api.BillingFlowParams
import com.services.BillingClientHelper
import com.valtavo.lib.App
import com.valtavo.lib.R
import com.valtavo.lib.data.repo.Repository
import com.valtavo.lib.feature.base.BaseFragment
import java.util.Locale
import javax.inject.Inject

/**
 * Offer screen for users without a free trial: the plans at full price (FULL), or the win-back
 * discount with its 48-hour countdown (WINBACK). The chosen plan is bought through the store.
 */
class ProOffersFragment : BaseFragment() {

    @Inject
    lateinit var repository: Repository

    /**
     * Null in preview and after onDestroyView; buy() returns early when it is null.
     */
    private var billingHelper: PaywallBillingHelper? = null
    private var prices: PaywallPrices? = null
    /**
     * Starts on YEAR; select() keeps it in step with the rows' selected state.
     */
    private var selectedPlan = PaywallPlan.YEAR
    private val handler = Handler(Looper.getMainLooper())
    private var timerView: TextView? = null
    private var progress: ProgressBar? = null
    private var cta: View? = null

    /**
     * Reposts itself every second while updateTimer reports time left. It stops for good once the
     * time reaches zero or the timer view is gone.
     */
    private val ticker = object : Runnable {
        override fun run() {
            if (updateTimer()) handler.postDelayed(this, 1000L)
        }
    }

    /**
     * A missing argument, or one of another type, gives FULL.
     */
    private val mode: PaywallMode
        get() = arguments?.getSerializable(ARG_MODE) as? PaywallMode ?: PaywallMode.FULL

    private val preview: Boolean
        get() = arguments?.getBoolean(ARG_PREVIEW) == true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_pro_offers, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val winback = mode == PaywallMode.WINBACK
        view.findViewById<TextView>(R.id.offersTitle)
            .setText(if (winback) R.string.offers_title_winback else R.string.offers_title_full)
        view.findViewById<View>(R.id.offersHeader).visibility = if (winback) View.VISIBLE else View.GONE
        timerView = view.findViewById(R.id.offerTimer)
        progress = view.findViewById(R.id.offersProgress)
        cta = view.findViewById(R.id.offersCta)
        for (id in rowIds) {
            view.findViewById<View>(id).setOnClickListener { select(planForRow(id)) }
        }
        cta?.setOnClickListener { buy() }
        view.findViewById<View>(R.id.offersClose).setOnClickListener { activity?.finish() }
        // The headline shrinks to fit beside the countdown.
        val header = view.findViewById<View>(R.id.offersHeader)
        header.addOnLayoutChangeListener(TextAutoFitListener(header, view.findViewById(R.id.offerHeadline)))
        // YEAR is preselected, matching selectedPlan's initial value.
        select(PaywallPlan.YEAR)
        // The countdown runs only in WINBACK; in other modes the timer view is left untouched.
        if (winback) handler.post(ticker)
        setLoading(false)

        val activity = requireActivity()
        if (preview) {
            // Preview shows fallback prices and creates no billing helper, so buy() only shows a
            // toast.
            show(PaywallPrices.placeholder(activity, PaywallPrices.defaults()))
            return
        }
        // WINBACK sells the win-back products, so the helper gets a catalog built for them.
        val helper = PaywallBillingHelper(activity, repository, catalogFor(mode), object : PaywallBillingHelper.Listener {
            override fun onPricesLoaded(prices: PaywallPrices) {
                if (isUiReady()) show(prices)
            }

            override fun setLoading(loading: Boolean) {
                if (isUiReady()) this@ProOffersFragment.setLoading(loading)
            }

            override fun onProReady() {
                // The win-back use is recorded before the isUiReady check, so it is stored even if
                // the screen has closed by the time the purchase completes.
                if (mode == PaywallMode.WINBACK) {
                    val store = WinbackStore(App.instance)
                    store.prefs.edit().putLong("winbackUsedAt", store.now()).apply()
                }
                if (!isUiReady()) return
                setLoading(false)
                Toast.makeText(App.instance, getString(R.string.pro_ready), Toast.LENGTH_LONG).show()
            }

            override fun onDismissed() {
                showConnectionError()
            }

            override fun onPurchaseError() {
                showConnectionError()
            }

            override fun onCancelled() {
                if (isUiReady()) setLoading(false)
            }
        })
        billingHelper = helper
        helper.start()
    }

    override fun onDestroyView() {
        // Passing null drops every pending ticker post, so the countdown stops along with the
        // view, on top of updateTimer's own null check.
        handler.removeCallbacksAndMessages(null)
        billingHelper?.release()
        billingHelper = null
        timerView = null
        progress = null
        cta = null
        super.onDestroyView()
    }

    fun isUiReady(): Boolean = isAdded && view != null && activity != null

    private fun catalogFor(mode: PaywallMode): PaywallCatalog {
        val ctx = requireContext()
        // In WINBACK the regular monthly id becomes the fallback monthly id, which productIdFor
        // never returns.
        if (mode != PaywallMode.WINBACK) return PaywallCatalog.create(ctx)
        // The win-back discount is an offer of the win-back products.
        return PaywallCatalog(
            ctx.getString(R.string.product_id_winback_yearly),
            ctx.getString(R.string.product_id_winback_monthly),
            ctx.getString(R.string.product_id_monthly),
            ctx.getString(R.string.sku_six_months_subscription),
        )
    }

    /**
     * Any id other than the year and six-month rows counts as MONTH.
     */
    private fun planForRow(id: Int): PaywallPlan = when (id) {
        R.id.offerYear -> PaywallPlan.YEAR
        R.id.offerSixMonth -> PaywallPlan.SIX_MONTH
        else -> PaywallPlan.MONTH
    }

    private fun select(plan: PaywallPlan) {
        selectedPlan = plan
        // selectedPlan is updated even when there is no view to mark.
        val root = view ?: return
        for (id in rowIds) root.findViewById<View>(id).isSelected = planForRow(id) == plan
    }

    private fun setLoading(loading: Boolean) {
        progress?.visibility = if (loading) View.VISIBLE else View.GONE
        cta?.isEnabled = !loading
    }

    private fun showConnectionError() {
        if (!isUiReady()) return
        setLoading(false)
        Toast.makeText(
            App.instance,
            getString(R.string.error_connection_is_not_stable_please_wait_and_try_aga),
            Toast.LENGTH_LONG,
        ).show()
    }

    private fun show(prices: PaywallPrices) {
        this.prices = prices
        val root = view ?: return
        val winback = mode == PaywallMode.WINBACK
        fun row(rowId: Int, priceId: Int, noteId: Int, badgeId: Int, price: String?, note: String?, badge: String?) {
            // A row with a null or blank price is hidden entirely, for example the six-month row
            // when no six-month price is known. A null note or badge hides just that label.
            root.findViewById<View>(rowId).visibility = if (price.isNullOrBlank()) View.GONE else View.VISIBLE
            root.findViewById<TextView>(priceId).text = price
            root.findViewById<TextView>(noteId).apply {
                text = note
                visibility = if (note == null) View.GONE else View.VISIBLE
            }
            root.findViewById<TextView>(badgeId).apply {
                text = badge
                visibility = if (badge == null) View.GONE else View.VISIBLE
            }
        }
        if (winback) {
            // One discount label serves both the yearly and the monthly badge; the six-month row
            // never gets a badge.
            val discount = prices.offerDiscount?.let { getString(R.string.offers_discount, it) }
            // With an offer, the row shows the offer price and notes the base price it renews at.
            // Without one, it shows the base price with no note or badge.
            row(
                R.id.offerYear, R.id.offerYearPrice, R.id.offerYearNote, R.id.offerYearBadge,
                prices.yearlyOfferPrice ?: prices.yearlyPrice,
                prices.yearlyOfferPrice?.let { getString(R.string.offers_then_per_year, prices.yearlyPrice) },
                if (prices.yearlyOfferPrice != null) discount else null,
            )
            row(
                R.id.offerSixMonth, R.id.offerSixMonthPrice, R.id.offerSixMonthNote, R.id.offerSixMonthBadge,
                prices.sixMonthOfferPrice ?: prices.sixMonthPrice,
                (prices.sixMonthOfferPerMonth ?: prices.sixMonthPerMonth)?.let { getString(R.string.offers_per_month, it) },
                null,
            )
            row(
                R.id.offerMonth, R.id.offerMonthPrice, R.id.offerMonthNote, R.id.offerMonthBadge,
                prices.monthlyOfferPrice ?: prices.monthlyPrice,
                prices.monthlyOfferPrice?.let { getString(R.string.offers_then_per_month, prices.monthlyPrice) },
                if (prices.monthlyOfferPrice != null) discount else null,
            )
            // The headline names the discount percent when it is known, and otherwise uses the
            // plain text.
            root.findViewById<TextView>(R.id.offerHeadline).text = prices.offerDiscount
                ?.let { getString(R.string.offers_winback_headline, it) }
                ?: getString(R.string.offers_winback_headline_plain)
        } else {
            row(
                R.id.offerYear, R.id.offerYearPrice, R.id.offerYearNote, R.id.offerYearBadge,
                prices.yearlyPrice,
                prices.yearlyPerMonth?.let { getString(R.string.offers_per_month, it) },
                prices.yearlySavings?.let { getString(R.string.offers_save, it) },
            )
            row(
                R.id.offerSixMonth, R.id.offerSixMonthPrice, R.id.offerSixMonthNote, R.id.offerSixMonthBadge,
                prices.sixMonthPrice,
                prices.sixMonthPerMonth?.let { getString(R.string.offers_per_month, it) },
                prices.sixMonthSavings?.let { getString(R.string.offers_save, it) },
            )
            // The monthly row is the reference that the savings badges are computed against, so it
            // carries no note or badge of its own.
            row(
                R.id.offerMonth, R.id.offerMonthPrice, R.id.offerMonthNote, R.id.offerMonthBadge,
                prices.monthlyPrice, null, null,
            )
        }
    }

    /** Shows the time left of the 48-hour win-back window; false once it has run out. */
    private fun updateTimer(): Boolean {
        val timer = timerView ?: return false
        val store = WinbackStore(timer.context)
        // A missing start time (0) reads as no time left, so the timer shows 00:00:00 and the
        // ticker stops.
        val started = store.prefs.getLong("winbackStartedAt", 0L)
        val left = if (started == 0L) 0L else maxOf(0L, started + WINBACK_WINDOW_MS - store.now())
        val seconds = left / 1000L
        // Example: 3,723,000 ms left gives 3723 s, shown as 01:02:03. Hours are not wrapped, so
        // the start of the window shows 48:00:00.
        timer.text = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600L, seconds / 60L % 60L, seconds % 60L)
        return left > 0L
    }

    private fun buy() {
        if (preview) {
            Toast.makeText(App.instance, "Preview: no purchase", Toast.LENGTH_SHORT).show()
            return
        }
        val helper = billingHelper ?: return
        val productId = helper.catalog.productIdFor(selectedPlan)
        // In WINBACK the offer launch is tried first. purchase() runs only when the product has no
        // details or no win-back offer.
        if (mode == PaywallMode.WINBACK && launchWinbackOffer(productId)) return
        helper.purchase(productId, false, true)
    }

    /** Starts the store's purchase of the win-back offer of [productId]; false when it has none. */
    private fun launchWinbackOffer(productId: String): Boolean {
        val billing = BillingClientHelper.getInstance(requireContext())
        // Without details for the product, false sends buy() to the regular purchase.
        val details = billing.getProductDetails(productId) ?: return false
        // Only the first offer tagged "winback" is used; its token selects that offer in the
        // billing flow.
        val offer = details.subscriptionOfferDetails?.firstOrNull { it.offerTags.contains("winback") } ?: return false
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details).setOfferToken(offer.offerToken).build()
        billing.billingClient.launchBillingFlow(
            requireActivity(),
            BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams)).build(),
        )
        return true
    }

    companion object {
        const val ARG_MODE = "mode"
        const val ARG_PREVIEW = "preview"
        private const val WINBACK_WINDOW_MS = 172800000L

        /** The plan rows, top to bottom. */
        val rowIds = listOf(R.id.offerYear, R.id.offerSixMonth, R.id.offerMonth)

        /**
         * The mode is stored as a Serializable and read back by the mode getter; the preview flag
         * is read by the preview getter.
         */
        fun newInstance(mode: PaywallMode, preview: Boolean): ProOffersFragment =
            ProOffersFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_MODE, mode)
                    putBoolean(ARG_PREVIEW, preview)
                }
            }
    }
}
