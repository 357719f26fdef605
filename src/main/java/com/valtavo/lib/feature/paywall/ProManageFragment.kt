/*
 * Shows a subscriber's state and plan, with a button to switch between the yearly and monthly
 * plans. In live mode the state comes from BillingClientHelper: its current status at start, then
 * each change through a listener that is added in onViewCreated and removed in onDestroyView. A
 * PaywallBillingHelper supplies prices for the switch button and carries out the plan change. With
 * a preview code neither is set up: a fixed status is shown and selectPlan only shows a toast.
 * Every update ends in show(), which redraws the whole screen from status, prices and
 * changePending.
 */
package com.valtavo.lib.feature.paywall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.services.BillingClientHelper
import com.valtavo.lib.App
import com.valtavo.lib.R
import com.valtavo.lib.data.repo.Repository
import com.valtavo.lib.dialog.MultiClickListener
import com.valtavo.lib.feature.base.BaseFragment
import javax.inject.Inject

/**
 * Screen for a user who has (or had) a subscription: its state and plan, and a switch to the other
 * plan. Argument "preview" (S4, S4Y, S4C, S4CY, PENDING, HOLD, S4OLD, S4COLD, S4WAIT) shows a made-up
 * state for manual checks instead of the store's.
 */
class ProManageFragment : BaseFragment() {

    @Inject
    lateinit var repository: Repository

    private var billingHelper: PaywallBillingHelper? = null
    private var statusListener: BillingClientHelper.StatusListener? = null
    /**
     * Null until a status is known; show() then falls back to the repository's flag.
     */
    private var status: SubscriptionStatus? = null
    /**
     * Null until onPricesLoaded; until then the switch button shows an empty price.
     */
    private var prices: PaywallPrices? = null

    /** A plan change waits for the next renewal. */
    private var changePending = false

    /**
     * Read anew on each access. Any non-null value puts the screen in preview mode, even one not
     * in the list above; unknown codes show an active monthly plan.
     */
    private val previewCode: String?
        get() = arguments?.getString(ARG_PREVIEW)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_pro_manage, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.manageClose).setOnClickListener { activity?.finish() }
        val code = previewCode
        if (code != null) {
            status = previewStatus(code)
            // Only the S4WAIT preview sets a pending change; in live mode it stays false.
            changePending = code == "S4WAIT"
            // The early return skips the listener and billing helper, so onDestroyView finds
            // nothing to release.
            show()
            return
        }
        val billing = BillingClientHelper.getInstance(requireContext())
        status = billing.currentStatus
        val listener = object : BillingClientHelper.StatusListener {
            override fun onStatusChanged(status: SubscriptionStatus) {
                // A status can arrive after the view is gone; this guard keeps show() off a
                // fragment without a view.
                if (!isUiReady()) return
                this@ProManageFragment.status = status
                show()
            }
        }
        statusListener = listener
        billing.statusListeners.add(listener)
        // Prices, loading state and purchase results arrive through this listener. Each UI step
        // checks isUiReady, so a report that comes late does nothing.
        val helper = PaywallBillingHelper(requireActivity(), repository, PaywallCatalog.create(requireContext()),
            object : PaywallBillingHelper.Listener {
                override fun onPricesLoaded(prices: PaywallPrices) {
                    this@ProManageFragment.prices = prices
                    if (isUiReady()) show()
                }

                override fun setLoading(loading: Boolean) {
                    // The switch stays disabled while a billing call runs.
                    if (isUiReady()) view.findViewById<View>(R.id.manageSwitch).isEnabled = !loading
                }

                override fun onProReady() {
                    if (isUiReady()) Toast.makeText(App.instance, getString(R.string.pro_ready), Toast.LENGTH_LONG).show()
                }

                override fun onDismissed() {
                    showError()
                }

                override fun onPurchaseError() {
                    showError()
                }

                override fun onCancelled() {}
            })
        billingHelper = helper
        helper.start()
        show()
    }

    override fun onDestroyView() {
        // Unregisters the exact listener instance added in onViewCreated. Without this, status
        // changes would still reach this fragment's listener.
        statusListener?.let { BillingClientHelper.getInstance(requireContext()).statusListeners.remove(it) }
        statusListener = null
        billingHelper?.release()
        billingHelper = null
        super.onDestroyView()
    }

    fun isUiReady(): Boolean = isAdded && view != null && activity != null

    /** Switches the subscription from [from] to [to]; a move down to monthly waits for the renewal. */
    fun selectPlan(from: PaywallPlan, to: PaywallPlan) {
        if (previewCode != null) {
            Toast.makeText(App.instance, "Preview: no purchase", Toast.LENGTH_SHORT).show()
            return
        }
        val helper = billingHelper ?: return
        // Deferred is true whenever the current plan is YEAR. The purchase token is null when no
        // status has arrived.
        val deferred = from == PaywallPlan.YEAR
        helper.changePlan(to, status?.purchaseToken, deferred)
    }

    private fun showError() {
        if (!isUiReady()) return
        Toast.makeText(
            App.instance,
            getString(R.string.error_connection_is_not_stable_please_wait_and_try_aga),
            Toast.LENGTH_LONG,
        ).show()
    }

    /**
     * The regular and win-back ids of the same length map to one plan. Any other id, such as the
     * preview's legacy id, gives null, which hides the switch button.
     */
    private fun planOf(productId: String?): PaywallPlan? = when (productId) {
        null -> null
        getString(R.string.product_id_yearly), getString(R.string.product_id_winback_yearly) -> PaywallPlan.YEAR
        getString(R.string.product_id_monthly), getString(R.string.product_id_winback_monthly) -> PaywallPlan.MONTH
        else -> null
    }

    private fun previewStatus(code: String): SubscriptionStatus {
        val monthly = getString(R.string.product_id_monthly)
        val yearly = getString(R.string.product_id_yearly)
        // The suffix makes an id that planOf does not know, so the S4OLD and S4COLD previews show
        // the earlier-plan text.
        val legacy = getString(R.string.sku_monthly_subscription) + ".legacy"
        return when (code) {
            "S4Y", "S4WAIT" -> SubscriptionStatus(SubscriptionKind.ACTIVE, yearly)
            "S4C" -> SubscriptionStatus(SubscriptionKind.CANCELLED_ACTIVE, monthly)
            "S4CY" -> SubscriptionStatus(SubscriptionKind.CANCELLED_ACTIVE, yearly)
            "PENDING" -> SubscriptionStatus(SubscriptionKind.PENDING, monthly)
            "HOLD" -> SubscriptionStatus(SubscriptionKind.ON_HOLD, monthly)
            "S4OLD" -> SubscriptionStatus(SubscriptionKind.ACTIVE, legacy)
            "S4COLD" -> SubscriptionStatus(SubscriptionKind.CANCELLED_ACTIVE, legacy)
            else -> SubscriptionStatus(SubscriptionKind.ACTIVE, monthly)
        }
    }

    private fun show() {
        // Also called from callbacks, so it returns quietly once the view is gone.
        val root = view ?: return
        val current = status
        val kind = current?.kind
        root.findViewById<TextView>(R.id.manageStatus).setText(
            when (kind) {
                SubscriptionKind.ACTIVE -> R.string.manage_status_active
                SubscriptionKind.CANCELLED_ACTIVE -> R.string.manage_status_cancelled
                SubscriptionKind.ON_HOLD -> R.string.manage_status_on_hold
                SubscriptionKind.PENDING -> R.string.manage_status_pending
                else -> if (previewCode == null && repository.getSubscriptionStatus() == 1) {
                    R.string.manage_status_active
                } else {
                    R.string.manage_status_unknown
                }
            }
        )
        val plan = planOf(current?.activeProductId)
        root.findViewById<TextView>(R.id.managePlan).text = when {
            plan == PaywallPlan.YEAR -> getString(R.string.manage_plan, getString(R.string.plan_yearly))
            plan == PaywallPlan.MONTH -> getString(R.string.manage_plan, getString(R.string.plan_monthly))
            // A product id that maps to no plan is still named as an earlier plan; with no id the
            // line is empty.
            current?.activeProductId != null -> getString(R.string.manage_plan, getString(R.string.plan_earlier))
            else -> ""
        }
        root.findViewById<View>(R.id.manageChangePending).visibility = if (changePending) View.VISIBLE else View.GONE
        val switch = root.findViewById<TextView>(R.id.manageSwitch)
        // Example: S4C is a cancelled but still active monthly plan, so the switch offers yearly.
        // PENDING, HOLD, S4OLD, S4COLD and S4WAIT all hide it.
        val canSwitch = plan != null && !changePending &&
            (kind == SubscriptionKind.ACTIVE || kind == SubscriptionKind.CANCELLED_ACTIVE)
        switch.visibility = if (canSwitch) View.VISIBLE else View.GONE
        if (plan != null && canSwitch) {
            val to = if (plan == PaywallPlan.YEAR) PaywallPlan.MONTH else PaywallPlan.YEAR
            val p = prices
            // The button names the target plan's price, which is blank before prices load.
            switch.text = if (to == PaywallPlan.YEAR) {
                getString(R.string.manage_switch_yearly, p?.yearlyPrice ?: "")
            } else {
                getString(R.string.manage_switch_monthly, p?.monthlyPrice ?: "")
            }
            switch.setOnClickListener(MultiClickListener(this, plan, to, 2))
        }
    }

    companion object {
        const val ARG_PREVIEW = "preview"
    }
}
