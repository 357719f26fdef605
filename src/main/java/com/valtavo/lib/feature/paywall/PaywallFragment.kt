/*
 * Runs a paywall screen inside a fragment. onCreateView builds a FrameLayout root, and
 * inflateLayout fills it with a plan picker and binds every view. Outside preview mode, a
 * PaywallBillingHelper loads prices and calls back into the fragment, which fills the price texts
 * and headlines through showPrices and updatePlanUi. Tapping a plan card only changes
 * selectedPlan; the CTA passes that plan's product id to the helper. A configuration change
 * re-inflates the layout and reapplies the cached prices and loading state. relayoutCards hides or
 * restores header and feature views one per layout pass so the price card fits, and a repeating
 * shine animator on the CTA is cancelled whenever the layout is rebuilt, loading starts or the
 * view is destroyed.
 */
package com.valtavo.lib.feature.paywall

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.valtavo.lib.App
import com.valtavo.lib.R
import com.valtavo.lib.data.repo.Repository
import com.valtavo.lib.feature.base.BaseFragment
import com.valtavo.lib.feature.dashboard.DashboardFragment
import com.valtavo.lib.feature.naviagation.NavigationActivity
import com.valtavo.lib.feature.splash.SplashActivity
import com.valtavo.lib.pem.PemGenerationException

import javax.inject.Inject

import me.drakeet.support.toast.ToastCompat

/**
 * Paywall screen: a two-card plan picker (year / month) and one primary purchase button.
 * Purchases go through [PaywallBillingHelper].
 */
class PaywallFragment : BaseFragment(), PaywallView, View.OnClickListener {

    /**
     * These references point into the currently inflated layout. inflateLayout reassigns them, and
     * any of them is null when the chosen layout lacks that id.
     */
    private var planBadge: ImageView? = null
    private var cornerImage: ImageView? = null
    private var priceCard: View? = null
    private var footerView: View? = null
    private var secondaryView: View? = null
    private var extraView: View? = null
    private var spacerView: View? = null
    private var bottomView: View? = null
    private var hintView: View? = null
    private var trailingView: View? = null
    /**
     * Feature rows feature1 to feature4, kept in that order and skipping missing ids.
     * relayoutCards hides rows from the end and restores the first hidden one.
     */
    private val optionViews = mutableListOf<View>()
    /**
     * Re-entrancy guard. It is true while relayoutCards changes visibilities, so layout-change
     * listeners fired by those changes return at once.
     */
    private var layoutInProgress = false
    private var shineView: View? = null
    private var shineAnimator: ObjectAnimator? = null
    /**
     * One restart task is shared by both views. It is posted on the CTA while sizes are still zero
     * and on the shine view after each sweep, and cancelShine removes it from both. It restarts
     * only while the UI is attached and the shine view is visible.
     */
    private val shineRunnable = Runnable {
        if (isUiReady() && shineView?.visibility == View.VISIBLE) {
            startShine()
        }
    }
    @Inject
    lateinit var presenter: PaywallPresenter
    @Inject
    lateinit var repository: Repository
    /**
     * The safe cast yields null when the host does not implement the interface, so attaching never
     * throws.
     */
    private var listener: DashboardFragment.OnFragmentInteractionListener? = null
    /**
     * Created in onViewCreated outside preview mode and released in onDestroyView.
     */
    private var billingHelper: PaywallBillingHelper? = null
    /**
     * The last prices shown, kept so onConfigurationChanged can refill the rebuilt layout.
     */
    private var prices: PaywallPrices? = null
    /**
     * Set when updatePlanUi hides a visible priceMissingHint because no count is known. The next
     * time a count is known, the hint reappears and the flag clears. inflateLayout resets it.
     */
    private var wasPriceMissing = false
    /**
     * Becomes true on the first plan tap. Until then, every showPrices call resets the selection
     * to YEAR.
     */
    private var planChosen = false

    private var yearOption: View? = null
    private var monthOption: View? = null
    private var ctaButton: View? = null
    private var ctaContent: View? = null
    private var progressBar: ProgressBar? = null
    private var yearCheck: ImageView? = null
    private var monthCheck: ImageView? = null
    private var yearPrice: TextView? = null
    private var yearPriceNote: TextView? = null
    private var trialBadge: TextView? = null
    private var monthPrice: TextView? = null
    private var monthPriceNote: TextView? = null
    private var savingsTitle: TextView? = null
    private var savingsNote: TextView? = null
    private var legalText: TextView? = null

    /** Plan highlighted by default. */
    private var selectedPlan: PaywallPlan = PaywallPlan.YEAR

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? DashboardFragment.OnFragmentInteractionListener
    }

    /**
     * The root is created in code so inflateLayout can replace its only child on a configuration
     * change. The CTA starts idle.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val root = FrameLayout(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
        }
        inflateLayout(root)
        setLoading(false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is attached before the early returns, so onDestroyView's detachView always
        // has a matching attach.
        presenter.attachView(this)

        val activity = getActivity() ?: return
        // In preview mode, placeholder prices built from the defaults are shown and no billing
        // helper is created, so a later CTA tap only shows a toast.
        if (arguments?.getBoolean(ARG_PREVIEW) == true) {
            val preview = PaywallPrices.placeholder(activity, PaywallPrices.defaults()).copy()
            prices = preview
            showPrices(preview)
            setLoading(false)
            return
        }

        val helper = PaywallBillingHelper(
            activity,
            repository,
            PaywallCatalog.create(activity),
            object : PaywallBillingHelper.Listener {
                // Each view update is guarded by isUiReady, so a callback that arrives after the
                // view is gone changes nothing.
                override fun onPricesLoaded(newPrices: PaywallPrices) {
                    if (!isUiReady()) return
                    prices = newPrices
                    showPrices(newPrices)
                }

                override fun setLoading(loading: Boolean) {
                    if (isUiReady() && loading) {
                        this@PaywallFragment.setLoading(false)
                    }
                }

                override fun onProReady() {
                    if (!isUiReady()) return
                    this@PaywallFragment.setLoading(false)
                    Toast.makeText(App.instance, getString(R.string.pro_ready), Toast.LENGTH_LONG).show()
                }

                override fun onDismissed() {
                    // This callback is not guarded by isUiReady. On API 25 only, the toast goes
                    // through ToastCompat.
                    this@PaywallFragment.setLoading(false)
                    val msg =
                        getString(R.string.error_connection_is_not_stable_please_wait_and_try_aga)
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        ToastCompat.makeText(App.instance, msg, Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(App.instance, msg, Toast.LENGTH_LONG).show()
                    }
                }

                // Restarts at SplashActivity in a new, cleared task after 100 ms. It does so only
                // if the activity is alive now and the fragment is still added when the delay
                // ends.
                override fun onPurchaseError() {
                    val activity = getActivity()
                    if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                        val intent = Intent(activity, SplashActivity::class.java).apply {
                            addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
                            )
                        }
                        Handler(Looper.getMainLooper()).postDelayed(
                            {
                                if (isAdded) startActivity(intent)
                            }, 100
                        )
                    }
                }

                override fun onCancelled() {
                    if (!isUiReady()) return
                }
            },
        )
        // Stored before start so onDestroyView can release the helper.
        billingHelper = helper
        helper.start()

        // Only a NavigationActivity host is told the paywall is shown; with any other host the
        // cast throws and the exception is swallowed.
        try {
            (getActivity() as NavigationActivity).onPaywallShown()
        } catch (ignored: Exception) {
        }
    }

    // Rebuilds the layout for the new configuration, keeping prices and loading state.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The root is the FrameLayout from onCreateView; without a view nothing is rebuilt.
        val root = view as? ViewGroup ?: return
        // The loading state is read from the old progress bar before inflateLayout replaces it.
        val loading = progressBar?.visibility == View.VISIBLE
        inflateLayout(root) // re-points every view reference at the new cards
        prices?.let { showPrices(it) } // restore price texts
        setLoading(loading) // restore loading/idle state
    }

    /**
     * Cancels the shine before removing the old views so no animator or restart keeps driving
     * them. It picks the compact or full layout via PaywallLayout.isCompact and binds views,
     * leaving null for any id the layout lacks. It ends with updatePlanUi so the cards match the
     * current selection.
     */
    fun inflateLayout(root: ViewGroup) {
        cancelShine()
        root.removeAllViews()
        wasPriceMissing = false
        val layoutRes =
            if (PaywallLayout.isCompact(resources)) {
                R.layout.fragment_paywall_compact
            } else {
                R.layout.fragment_paywall
            }
        val view = LayoutInflater.from(requireContext()).inflate(layoutRes, root, false)
        root.addView(view)
        yearOption = view.findViewById(R.id.yearOption)
        monthOption = view.findViewById(R.id.monthOption)
        ctaButton = view.findViewById(R.id.ctaButton)
        shineView = view.findViewById(R.id.ctaShine)
        ctaContent = view.findViewById(R.id.ctaContent)
        progressBar = view.findViewById(R.id.ctaProgress)
        yearCheck = view.findViewById(R.id.yearCheck)
        monthCheck = view.findViewById(R.id.monthCheck)
        yearPrice = view.findViewById(R.id.yearPrice)
        yearPriceNote = view.findViewById(R.id.yearPriceNote)
        trialBadge = view.findViewById(R.id.trialBadge)
        monthPrice = view.findViewById(R.id.monthPrice)
        monthPriceNote = view.findViewById(R.id.monthPriceNote)
        savingsTitle = view.findViewById(R.id.savingsTitle)
        savingsNote = view.findViewById(R.id.savingsNote)
        legalText = view.findViewById(R.id.paywallLegal)
        priceCard = view.findViewById(R.id.priceCard)
        planBadge = view.findViewById(R.id.planBadge)
        cornerImage = view.findViewById(R.id.cornerImage)
        footerView = view.findViewById(R.id.footerSection)
        secondaryView = view.findViewById(R.id.secondarySection)
        extraView = view.findViewById(R.id.extraSection)
        spacerView = view.findViewById(R.id.spacerSection)
        bottomView = view.findViewById(R.id.bottomSection)
        hintView = view.findViewById(R.id.hintSection)
        trailingView = view.findViewById(R.id.trailingSection)
        // Cleared and refilled because a re-inflate must not keep rows from the old layout.
        // mapNotNullTo skips missing ids, so the list can hold fewer than four views.
        optionViews.clear()
        listOf(
            R.id.feature1,
            R.id.feature2,
            R.id.feature3,
            R.id.feature4,
        ).mapNotNullTo(optionViews) { view.findViewById(it) }

        yearOption?.setOnClickListener(this)
        monthOption?.setOnClickListener(this)
        ctaButton?.setOnClickListener(this)
        ctaButton?.clipToOutline = true
        ctaButton?.outlineProvider = ViewOutlineProvider.BACKGROUND
        // Posted so the sweep starts after the first layout gives the CTA a width; startShine
        // re-posts itself while sizes are still zero.
        ctaButton?.post { startShine() }
        // The close button uses the non-null findViewById result, so both layouts must contain
        // closeButton. The inset listener shifts it down by the system-bar top inset and returns
        // the insets unconsumed.
        view.findViewById<View>(R.id.closeButton)
            .also { it.setOnClickListener(this) }.let { closeButton ->
                // Keeps the close button clear of the system bars.
                ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
                    val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    closeButton.translationY = bars.top.toFloat()
                    insets
                }
            }
        // Asks for insets so the listener runs for the freshly inflated view.
        ViewCompat.requestApplyInsets(view)
        // Every layout change of the price card or the secondary section re-runs the fitting pass.
        priceCard?.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> relayoutCards() }
        secondaryView?.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> relayoutCards() }
        // termsLinkText is also required in both layouts, and its text depends on
        // PemGenerationException.check.
        view.findViewById<TextView>(R.id.termsLinkText).let {
            it.setText(
                if (PemGenerationException.check(requireContext())) {
                    R.string.paywall_footer_compact
                } else {
                    R.string.paywall_footer
                }
            )
            it.movementMethod = LinkOnlyMovementMethod.instance
            // Links are handled by the movement method; the text itself gives no click feedback.
            it.highlightColor = android.graphics.Color.TRANSPARENT
            it.isClickable = false
            it.isLongClickable = false
        }
        val hostActivity = getActivity()
        view.findViewById<View>(R.id.visitAssociatedLink)
        if (hostActivity != null) {
            PemGenerationException.prepare(hostActivity)
        }
        // On short phone screens with the secondary section, hide the hint and the terms row.
        val configuration = resources.configuration
        // Example: a phone in landscape with smallestScreenWidthDp 360 and screenHeightDp 360
        // matches, so the hint and the parent row of the terms text are hidden. Tablets and TV
        // never match.
        if (secondaryView != null && !App.isTelevision() &&
            configuration.smallestScreenWidthDp < 600 && configuration.screenHeightDp < 400
        ) {
            hintView?.setVisibility(View.GONE)
            (view.findViewById<View>(R.id.termsLinkText)
                ?.parent as? View)
                ?.visibility = View.GONE
        }
        // On TV, focus handling is set up and one fitting pass runs after the first layout.
        if (App.isTelevision()) {
            TvFocus.setup(view)
            view.post { relayoutCards() }
        }
        updatePlanUi()
    }

    /**
     * Requires all three conditions, so callbacks and posted tasks can skip work once the fragment
     * has detached or its view is destroyed.
     */
    fun isUiReady(): Boolean =
        isAdded && view != null && activity != null

    /**
     * Measures the footer at its current width with unbounded height, giving the height it wants
     * rather than the height it got. It returns 0 if there is no footer or it has not been laid
     * out yet.
     */
    fun measureCardHeight(): Int {
        val footer = footerView ?: return 0
        val width = footer.width
        if (width <= 0) return 0
        footer.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )
        return footer.measuredHeight
    }

    // Responsive trimming: feature rows are hidden from the bottom while the price card would
    // overflow, and shown again once there is room.
    fun relayoutCards() {
        // Skips the pass during its own changes, before layout or after detach, and when the card
        // has no width yet.
        if (layoutInProgress || !isUiReady()) return
        val priceCard = priceCard ?: return
        val availableHeight = priceCard.height
        if (priceCard.width <= 0) return

        val density = resources.displayMetrics.density
        val footerHeight = footerView?.height ?: 0
        val hasSecondary = secondaryView != null
        // Worked example at density 2 with paddingTop 16 and footer height 100. With a secondary
        // section the floor is max(240, 16+100+64) = 240 px. Without one it is max(192, 16+100+48)
        // = 192 px.
        val minPriceCardHeight = if (hasSecondary) {
            maxOf(
                (120 * density).toInt(),
                priceCard.paddingTop + footerHeight + (32 * density).toInt(),
            )
        } else {
            maxOf(
                (96 * density).toInt(),
                priceCard.paddingTop + footerHeight + (24 * density).toInt(),
            )
        }
        // This margin applies to restoring only. At density 2 with a 240 px floor, rows hide below
        // 240 but return only above 352, so hiding and restoring do not alternate.
        var secondaryBandHeight = (56 * density).toInt()
        val features = optionViews

        // Last visible and first hidden feature row.
        val lastDown = features.indexOfLast { it.visibility == View.VISIBLE }
        val firstUp = features.indexOfFirst { it.visibility == View.GONE }
        // With a secondary section, row 0 is never hidden because lastDown must exceed 0.
        val canHideLower =
            if (hasSecondary) lastDown > 0 else lastDown >= 0

        // The order sets the trimming order: the missing-price hint goes first, then the subtitle,
        // then the header icon.
        val topCandidates = listOf(R.id.priceMissingHint, R.id.paywallSubtitle, R.id.headerIcon)
            .mapNotNull { priceCard.findViewById<View>(it) }
        val firstTop = topCandidates.firstOrNull { it.visibility == View.VISIBLE }
        // Without the secondary section: if the footer needs more height than it has, shrink the
        // header icon to 24dp, otherwise hide the first visible top view.
        if (!hasSecondary && firstTop != null) {
            val footer = footerView
            if (footer?.visibility == View.VISIBLE) {
                val fh = footerHeight
                // The footer is short of space when its wanted height exceeds the height it was
                // given.
                if (fh > 0 && measureCardHeight() > fh) {
                    layoutInProgress = true
                    val legibilityFloor = (24 * density).toInt()
                    // The header icon is shrunk to a 24dp square only once it is the first visible
                    // top view. If it is already that small, a later pass hides it.
                    if (firstTop.id == R.id.headerIcon &&
                        firstTop.layoutParams.height > legibilityFloor
                    ) {
                        firstTop.layoutParams = firstTop.layoutParams.apply {
                            width = legibilityFloor
                            height = legibilityFloor
                        }
                    } else {
                        firstTop.visibility = View.GONE
                    }
                    layoutInProgress = false
                    // The layout request is posted so the changed params apply and a global layout
                    // follows.
                    priceCard.post { priceCard.requestLayout() }
                    // A one-shot listener removes itself and then re-runs the pass, so trimming
                    // proceeds one change per layout.
                    priceCard.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            if ((priceCard?.viewTreeObserver?.isAlive) == true) {
                                priceCard.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            }
                            relayoutCards()
                        }
                    })
                    return
                }
            }
        }
        // Hides the last visible feature row. When no row is left visible, the bottom section goes
        // too.
        if (availableHeight < minPriceCardHeight && canHideLower) {
            layoutInProgress = true
            features[lastDown].visibility = View.GONE
            if (features.none { it.visibility == View.VISIBLE }) {
                bottomView?.visibility = View.GONE
            }
            layoutInProgress = false
            priceCard.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if ((priceCard?.viewTreeObserver?.isAlive) == true) {
                        priceCard.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                    relayoutCards()
                }
            })
            return
        }

        // No feature row left to hide but the footer still overflows: hide the first visible
        // top view, or else the footer itself.
        if (!hasSecondary && lastDown < 0) {
            val footer = footerView
            if (footer?.visibility == View.VISIBLE) {
                // The footer's wanted height plus the card's top padding and its parent's bottom
                // padding must fit in the card.
                val contentHeight = measureCardHeight() + priceCard.paddingTop
                val bottomPad = (footer.parent as? View)?.paddingBottom ?: 0
                if (availableHeight < contentHeight + bottomPad) {
                    layoutInProgress = true
                    val spacer = topCandidates.firstOrNull { it.visibility == View.VISIBLE }
                        ?: footer
                    spacer.visibility = View.GONE
                    layoutInProgress = false
                    priceCard.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            if ((priceCard?.viewTreeObserver?.isAlive) == true) {
                                priceCard?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                            }
                            relayoutCards()
                        }
                    })
                    return
                }
            }
        }

        // The footer returns only when the card exceeds its wanted height plus padding plus the
        // 56dp margin. The method returns after restoring, so rows are considered on a later pass.
        val shouldRestoreFooter =
            !hasSecondary && footerView?.visibility == View.GONE &&
                availableHeight > measureCardHeight() + priceCard.paddingTop +
                secondaryBandHeight
        if (shouldRestoreFooter) {
            layoutInProgress = true
            footerView?.visibility = View.VISIBLE
            layoutInProgress = false
            return
        }

        // Without a secondary section, feature rows come back only while the footer is visible.
        if (!hasSecondary && footerView?.visibility != View.VISIBLE) return
        // Once the bottom section is hidden, restoring needs 220dp of spare room, which is 440 px
        // at density 2, because showing a row also brings the section back.
        if (!hasSecondary && bottomView?.visibility == View.GONE) {
            secondaryBandHeight = (220 * density).toInt()
        }
        // Restores only the first hidden row per call, making the bottom section visible with it.
        if (availableHeight > minPriceCardHeight + secondaryBandHeight && firstUp != -1) {
            layoutInProgress = true
            bottomView?.visibility = View.VISIBLE
            features[firstUp].visibility = View.VISIBLE
            layoutInProgress = false
        }
    }

    override fun onDestroyView() {
        // The shine is cancelled while its views still exist, then the billing helper is released.
        // The presenter is detached after super.
        cancelShine()
        shineView = null
        billingHelper?.release()
        billingHelper = null
        priceCard = null
        planBadge = null
        cornerImage = null
        footerView = null
        secondaryView = null
        extraView = null
        spacerView = null
        bottomView = null
        hintView = null
        trailingView = null
        optionViews.clear()
        super.onDestroyView()
        presenter.detachView()
    }

    // Plan selection is a local toggle only — the single primary CTA purchases.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.yearOption -> {
                selectedPlan = PaywallPlan.YEAR
                planChosen = true
                updatePlanUi()
            }

            R.id.monthOption -> {
                selectedPlan = PaywallPlan.MONTH
                planChosen = true
                updatePlanUi()
            }

            // In preview mode the tap shows a toast and never reaches billing.
            R.id.ctaButton -> {
                if (arguments?.getBoolean(ARG_PREVIEW) == true) {
                    Toast.makeText(App.instance, "Preview: no purchase", Toast.LENGTH_SHORT).show()
                    return
                }
                // With no billing helper, the tap does nothing.
                val helper = billingHelper ?: return
                // The selected plan's savings count, read from the helper's prices. purchase gets
                // only whether it is non-null, plus a fixed false flag.
                val uiPrice = when (selectedPlan) {
                    PaywallPlan.YEAR -> helper.prices?.yearlySavings
                    PaywallPlan.MONTH -> helper.prices?.monthlySavings
                    else -> null
                }
                helper.purchase(
                    helper.catalog.productIdFor(selectedPlan),
                    uiPrice != null,
                    false,
                )
            }

            R.id.closeButton -> {
                // Closing depends on the host: a PaywallActivity finishes, a NavigationActivity
                // closes the paywall, and any other host ignores the tap.
                val activity = activity
                when (activity) {
                    is PaywallActivity -> activity.finish()

                    is NavigationActivity -> activity.closePaywall()
                }
            }
        }
    }

    /**
     * Swaps each check view between the check icon and the off background so exactly one card
     * looks selected. Price texts are coloured only with a context, and the savings, legal and
     * headline texts are written only once prices are known.
     */
    fun updatePlanUi() {
        val yearSelected = selectedPlan == PaywallPlan.YEAR
        yearOption?.isSelected = yearSelected
        monthOption?.isSelected = !yearSelected
        yearCheck?.let {
            if (yearSelected) {
                it.setImageResource(R.drawable.ic_paywall_check)
                it.background = null
            } else {
                it.setImageDrawable(null)
                it.setBackgroundResource(R.drawable.paywall_check_off)
            }
        }
        monthCheck?.let {
            if (!yearSelected) {
                it.setImageResource(R.drawable.ic_paywall_check)
                it.background = null
            } else {
                it.setImageDrawable(null)
                it.setBackgroundResource(R.drawable.paywall_check_off)
            }
        }
        // The selected plan's price is highlighted by colour.
        val ctx = context ?: return
        yearPrice?.setTextColor(ctx.getColor(if (yearSelected) R.color.paywallTextPrimary else R.color.paywallTextInactive))
        monthPrice?.setTextColor(ctx.getColor(if (!yearSelected) R.color.paywallTextPrimary else R.color.paywallTextInactive))
        prices?.let { p ->
            val yearly = p.yearlySavings
            val monthly = p.monthlySavings
            // Savings comparison is relative to the currently selected plan.
            val savingsCount = if (yearSelected) yearly else monthly
            val selectedPrice = if (yearSelected) p.yearlyPrice else p.monthlyPrice
            if (savingsCount != null) {
                // Example: with savingsCount 3, the plural form for 3 is chosen and 3 is also
                // passed as its format argument.
                savingsTitle?.text = resources.getQuantityString(
                    R.plurals.paywall_savings, savingsCount, savingsCount,
                )
                savingsNote?.visibility = View.VISIBLE
                savingsNote?.text = getString(
                    if (yearSelected) R.string.paywall_savings_vs_monthly
                    else R.string.paywall_save_with_annual,
                    selectedPrice,
                )
                // The legal plural gets the count both to pick its form and as an argument,
                // followed by the selected price.
                legalText?.text = resources.getQuantityString(
                    if (yearSelected) R.plurals.paywall_legal_billed_yearly
                    else R.plurals.paywall_legal_billed_monthly,
                    savingsCount, savingsCount, selectedPrice,
                )
            } else {
                // No savings count — fall back to the generic texts.
                savingsTitle?.setText(R.string.paywall_savings_unavailable)
                savingsNote?.visibility = View.GONE
                legalText?.text =
                    if (yearSelected) getString(R.string.paywall_legal_billed_yearly_prices, selectedPrice)
                    else getString(R.string.paywall_legal)
            }
            // Bind is applied to the legal text in both branches, after its text is set.
            legalText?.let(LegalText::bind)
            // Selected-plan headline — falls back to whichever count is available.
            val shownCount = (if (selectedPlan == PaywallPlan.YEAR) yearly else monthly) ?: monthly ?: yearly
            view?.let { root ->
                val headline: TextView = root.findViewById(R.id.paywallTitle) ?: return@let
                val subhead: TextView? = root.findViewById(R.id.paywallSubtitle)
                val hint: View? = root.findViewById(R.id.priceMissingHint)

                if (shownCount != null) {
                    headline.text = resources.getQuantityString(
                        R.plurals.paywall_title_with_screen, shownCount, shownCount,
                    )
                    subhead?.setText(R.string.paywall_subtitle)
                    // A hint hidden earlier for a missing count comes back once a count is known.
                    if (wasPriceMissing) {
                        wasPriceMissing = false
                        hint?.visibility = View.VISIBLE
                    }
                } else {
                    headline.setText(R.string.paywall_title)
                    subhead?.setText(R.string.paywall_subtitle_short)
                    if (hint?.visibility == View.VISIBLE) {
                        wasPriceMissing = true
                    }
                    hint?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Called from the billing callback, from preview mode and after a configuration change. Unless
     * the user has tapped a plan, the selection returns to YEAR first.
     */
    fun showPrices(prices: PaywallPrices) {
        if (!planChosen) {
            selectedPlan = PaywallPlan.YEAR
        }
        yearPrice?.text = prices.yearlyPrice
        yearPriceNote?.text = getString(R.string.paywall_per_year, prices.yearlyNote)
        monthPrice?.text = prices.monthlyPrice
        monthPriceNote?.text = getString(R.string.paywall_per_month, prices.monthlyPrice)
        // Trial badge is shown only when a trial length is known.
        val trial = prices.trialDays
        // The badge shows only when a trial length is known and the layout has a badge view.
        when {
            trial != null && trialBadge != null -> {
                trialBadge?.visibility = View.VISIBLE
                trialBadge?.text = getString(R.string.paywall_free_days, trial)
            }

            else -> {
                trialBadge?.visibility = View.GONE
            }
        }
        // Runs last so the headline, savings and legal texts use the prices just stored.
        updatePlanUi()

    }

    /**
     * While loading, the CTA is disabled and its content faded to alpha 0. The content stays laid
     * out, so the button keeps its size under the progress bar. The shine is made INVISIBLE rather
     * than GONE, and when loading ends the sweep restarts after a post.
     */
    fun setLoading(loading: Boolean) {
        ctaButton?.isEnabled = !loading
        ctaButton?.isClickable = !loading
        progressBar?.visibility = if (loading) View.VISIBLE else View.GONE
        ctaContent?.alpha = if (loading) 0f else 1f
        shineView?.visibility = if (loading) View.INVISIBLE else View.VISIBLE
        if (loading) {
            cancelShine()
        } else {
            ctaButton?.post { startShine() }
        }
    }

    /**
     * Stops the shine sweep over the CTA and drops any pending restart.
     */
    fun cancelShine() {
        // The restart task is removed from both views because it may be posted on either.
        shineView?.removeCallbacks(shineRunnable)
        ctaButton?.removeCallbacks(shineRunnable)
        // Listeners are removed before cancel because cancel also delivers onAnimationEnd, which
        // would otherwise schedule a restart.
        shineAnimator?.removeAllListeners()
        shineAnimator?.cancel()
        shineAnimator = null
    }

    /**
     * Light sweep across the CTA: the shine view runs from off the left edge past the right
     * edge, then pauses before starting again.
     */
    fun startShine() {
        val shine = shineView ?: return
        val cta = ctaButton ?: return
        if (!isUiReady() || shine.visibility != View.VISIBLE) return
        // Before layout the widths are zero, so the start is retried on the next post.
        if (cta.width <= 0 || shine.width <= 0) {
            cta.post(shineRunnable)
            return
        }
        // Drop any previous sweep so only one animator drives the shine view.
        shineAnimator?.removeAllListeners()
        shineAnimator?.cancel()
        // Example: a CTA 300 px wide and 48 px high with a 40 px shine gives startX -88 and endX
        // 348, so the shine starts and ends fully outside the button.
        val sweep = cta.height.toFloat()
        val startX = -shine.width - sweep
        val endX = cta.width + sweep
        shine.translationX = startX
        shineAnimator = ObjectAnimator.ofFloat(shine, View.TRANSLATION_X, startX, endX).apply {
            // A 1100 ms linear sweep followed by the 1800 ms pause gives one cycle about every 2.9
            // s.
            duration = 1_100L
            interpolator = LinearInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // After detach, no restart is scheduled, so the loop stops.
                    if (!isUiReady()) return
                    shine.postDelayed(shineRunnable, 1_800L)
                }
            })
            start()
        }
    }

    companion object {
        /**
         * A boolean argument key. When it is true, onViewCreated and the CTA handler skip billing.
         */
        const val ARG_PREVIEW = "preview"
    }
}
