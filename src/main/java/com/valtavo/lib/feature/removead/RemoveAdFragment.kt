/*
 * Runs the subscription paywall screen, covering trial, monthly, six-month and yearly plans.
 * onCreateView binds the plan views, onViewCreated attaches the presenter and calls setupBilling,
 * and setupBilling resolves the SKU ids, shows fallback prices and creates the billing helper with
 * this fragment's callbacks. updatePrices copies the prices map into the views and derives savings
 * from priceAmounts relative to the monthly plan. A plan click goes through startPurchase, which
 * either shows an "already PRO" toast or starts a purchase. The SKU fields must be filled by
 * setupBilling before updatePrices runs, because it dereferences them with !!.
 */
package com.valtavo.lib.feature.removead

import dramerex.nu3
import callbacks.SkuPricesCallback
import callbacks.BillingErrorListener
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.colormoon.readmoretextview.ReadMoreTextView
import com.google.gson.Gson
import com.services.BillingClientHelper
import com.valtavo.lib.App
import com.valtavo.lib.R
import com.valtavo.lib.R.color
import com.valtavo.lib.R.layout
import com.valtavo.lib.R.string
import com.valtavo.lib.SettingPreferences
import com.valtavo.lib.data.repo.Repository
import com.valtavo.lib.feature.base.BaseFragment
import com.valtavo.lib.feature.dashboard.DashboardFragment
import com.valtavo.lib.feature.naviagation.NavigationActivity
import com.valtavo.lib.feature.paywall.FallbackPrices
import com.valtavo.lib.pem.PemGenerationException
import com.valtavo.lib.util.PriceParserHelper
import me.drakeet.support.toast.ToastCompat
import java.util.Locale
import javax.inject.Inject

class RemoveAdFragment : BaseFragment(), RemoveAdView, View.OnClickListener {
    var trialPriceText: TextView? = null
    var closeButton: View? = null
    lateinit var monthlyPriceText: TextView
    var sixMonthSaveText: TextView? = null
    var sixMonthPriceText: TextView? = null
    lateinit var sixMonthEquivalentText: TextView
    var yearlyPriceText: TextView? = null
    var yearlyEquivalentText: TextView? = null
    var listener: DashboardFragment.OnFragmentInteractionListener? = null
    @Inject
    lateinit var repository: Repository
    @Inject
    lateinit var presenter: RemoveAdPresenter
    lateinit var serversCountText: TextView
    var perkOneText: TextView? = null
    var perkTwoText: TextView? = null
    var perkThreeText: TextView? = null
    var yearlySaveText: TextView? = null
    lateinit var trialInfoText: ReadMoreTextView
    lateinit var billingHelper: BillingClientHelper
    var yearlyButton: View? = null
    lateinit var sixMonthButton: View
    lateinit var monthlyButton: View
    lateinit var trialButton: View
    /**
     * Display price strings keyed by SKU id; they start as fallback prices and are replaced
     * wholesale.
     */
    var prices: Map<String, String> = HashMap()
    /**
     * Numeric amounts keyed by SKU id, used only as ratios to the monthly amount, so their unit
     * does not matter.
     */
    var priceAmounts: Map<String, Long> = HashMap()
    var skuMonthly: String? = null
    var skuSixMonths: String? = null
    var skuYearly: String? = null
    var skuTrial: String? = null
    /**
     * The monthly price parsed from its display text. 0.0 means nothing has been parsed yet, and
     * -0.01 means a delayed refresh has already been scheduled.
     */
    var monthlyPriceValue = 0.0
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Runnable posted on mainHandler by updatePrices and removed in onDestroyView.
     */
    val delayedRefresh = nu3(this, 18)


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the dashboard listener, otherwise attaching throws.
        if (context is DashboardFragment.OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(getString(string.error_interface_unimplemented))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(layout.fragment_remove_ad, container, false)
        val articleSub = view.findViewById<LinearLayout>(R.id.linearLayout_btns)
        monthlyPriceText = view.findViewById(R.id.txt_btn_monthly)
        trialInfoText = view.findViewById(R.id.trial_info)
        trialPriceText = view.findViewById(R.id.txt_trial_price)
        sixMonthPriceText = view.findViewById(R.id.txt_btn_six_months)
        sixMonthEquivalentText = view.findViewById(R.id.six_months_term_txt)
        sixMonthSaveText = view.findViewById(R.id.six_month_save_btn)
        yearlyPriceText = view.findViewById(R.id.txt_btn_yearly)
        yearlyEquivalentText = view.findViewById(R.id.yearly_term_txt)
        yearlySaveText = view.findViewById(R.id.yearly_save_btn)
        serversCountText = view.findViewById(R.id.txt_btn_servers_count)
        val termsLink = view.findViewById<TextView>(R.id.txt_terms)
        termsLink.movementMethod = LinkMovementMethod.getInstance()
        monthlyButton = view.findViewById(R.id.btn_monthly)
        sixMonthButton = view.findViewById(R.id.btn_six_months)
        trialButton = view.findViewById(R.id.btn_trial)
        yearlyButton = view.findViewById(R.id.btn_yearly)
        // On television, focus starts on the monthly button so that D-pad navigation has a target.
        if (App.isTelevision()) {
            monthlyButton.requestFocus()
        }
        trialInfoText.movementMethod = ScrollingMovementMethod()
        monthlyButton.setOnClickListener(this)
        sixMonthButton.setOnClickListener(this)
        trialButton.setOnClickListener(this)
        yearlyButton?.setOnClickListener(this)
        // Only a layout that contains a yearly button gets the PRO title, the capitalized perk and
        // server texts, and the plan scroll listener; the other views it looks up here may still
        // be absent, hence the null checks.
        if (yearlyButton != null) {
            val removeAdsTitle = view.findViewById<TextView>(R.id.txt_remove_ads)
            val proNoticeText = view.findViewById<TextView>(R.id.txt_pro_notice)
            if (removeAdsTitle != null) {
                // Each literal "PRO" in the title is wrapped in a font colour tag, which
                // Html.fromHtml renders as coloured text.
                val titleText = removeAdsTitle.text.toString().replace("PRO", "<font color='#FFD529'>PRO</font>")
                removeAdsTitle.text = Html.fromHtml(titleText)
            }
            if (proNoticeText != null) {
                proNoticeText.text = capitalize(proNoticeText.text.toString())
            }
            perkOneText = view.findViewById(R.id.txt_btn_access)
            perkTwoText = view.findViewById(R.id.txt_btn_allow_five_devices)
            perkThreeText = view.findViewById(R.id.txt_btn_no_ads)
            // capitalize lowercases everything after the first character, so a "PRO" in the
            // formatted text becomes "pro". The two replace calls below turn it back to uppercase.
            serversCountText.text = capitalize(
                String.format(getStringSafe(R.string.server_count, "%s private servers"),
                    SettingPreferences(context, Gson()).getServerCount())
            )
            serversCountText.text = serversCountText.text.toString().replace("pro", "PRO")
            serversCountText.text = serversCountText.text.toString().replace("\u043f\u0440\u043e", "PRO")
            perkTwoText?.let { it.text = capitalize(it.text.toString()) }
            perkOneText?.let { it.text = capitalize(it.text.toString()) }
            perkThreeText?.let { it.text = capitalize(it.text.toString()) }
            val freeVersionScroll = view.findViewById<HorizontalScrollView>(R.id.horizontalScrollFreeVersion)
            freeVersionScroll?.setOnScrollChangeListener(PlanScrollListener(this, freeVersionScroll, view))
        }
        activity?.let {
            PemGenerationException.prepare(it)
        }
        trialInfoText.setTrimLines(3)
        trialInfoText.setExpandedTextColor(color.light_blue)
        trialInfoText.setCollapsedTextColor(color.light_blue)
        trialInfoText.setCollapsedText(getString(string.more))
        trialInfoText.setExpandedText(getString(string.less))
        closeButton = view.findViewById(R.id.back_view)
        // Pops the back stack down to the "Remove_Ad" entry, sends the feedback event and notifies
        // the listener. The first and last steps catch their own exceptions so that the steps
        // after them still run.
        closeButton?.setOnClickListener { view: View? ->
            try {
                requireActivity().supportFragmentManager.popBackStack("Remove_Ad", 0)
            } catch (e: Exception) {
                Log.e("ErrorMessage", e.message.toString())
            }
            presenter.feedBack("Paywall_Back__button_clicked")
            try {
                listener?.nullifyFrag("remove_ad")
            } catch (e: Exception) {
                Log.e("Closing", "Successful")
            }
        }
        // A placeholder trial text, shown until updatePrices writes the real price.
        val defaultTrialPrice = String.format(getString(string.trial_info), "$3.69" + getString(string.month_price))
        trialInfoText.text = defaultTrialPrice
        return view
    }

    override fun onDestroyView() {
        // Pending refreshes are removed before the view goes away so that none runs against a
        // destroyed view.
        mainHandler.removeCallbacks(delayedRefresh)
        super.onDestroyView()
        presenter.detachView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
        // setupBilling runs after attachView, so the presenter is attached before any price
        // callback can arrive.
        setupBilling()
    }

    /**
     * A failed SKU lookup is only printed and leaves that field null. The same ids are collected
     * into the list for the billing helper in the order trial, monthly, six-month, yearly.
     */
    private fun setupBilling() {
        try {
            skuMonthly = getString(string.sku_monthly_subscription)
            skuTrial = getString(string.sku_trial_subscription)
            skuSixMonths = getString(string.sku_six_months_subscription)
            skuYearly = getString(string.sku_yearly_subscription)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val success = SkuPricesCallback(this, 1)
        val failure = BillingErrorListener(this, 1)

        val list = mutableListOf<String>()
        try {
            list.add(resources.getString(string.sku_trial_subscription))
            list.add(resources.getString(string.sku_monthly_subscription))
            list.add(resources.getString(string.sku_six_months_subscription))
            list.add(resources.getString(string.sku_yearly_subscription))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Fallback prices are shown right away, before the billing helper is created, so the plans
        // are never blank. Without a context this step is skipped.
        context?.let {
            prices = HashMap(FallbackPrices.getPrices(it))
            priceAmounts = HashMap(FallbackPrices.getPriceAmounts(it))
            updatePrices()
        }
        billingHelper = BillingClientHelper(requireActivity(), success, failure, list)
        // Any failure here is ignored, including a failed cast when the host is not a
        // NavigationActivity.
        try {
            (activity as NavigationActivity).onPaywallShown()
        } catch (e: Exception) {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_monthly -> startPurchase(skuMonthly)
            R.id.btn_six_months -> startPurchase(skuSixMonths)
            R.id.btn_yearly -> startPurchase(skuYearly)
            R.id.btn_trial -> startPurchase(skuTrial)
            R.id.txt_terms -> {
                val termsIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(string.link)))
                try {
                    startActivity(termsIntent)
                } catch (e: Exception) {
                    e.toString()
                }
            }

            else -> {
            }
        }
    }

    /**
     * A subscription status of 1 counts as already subscribed. On API 25 the toast goes through
     * ToastCompat and on other versions through the plain Toast. Otherwise sku must be non-null,
     * because the !! throws on null.
     */
    fun startPurchase(sku: String?) {
        if (repository.getSubscriptionStatus() == 1) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) ToastCompat.makeText(
                App.instance, getStringSafe(R.string.already_pro, "already PRO"), Toast.LENGTH_LONG
            )
                .show() else Toast.makeText(
                App.instance, getStringSafe(R.string.already_pro, "already PRO"),
                Toast.LENGTH_LONG
            ).show()
        } else {
            activity?.let { billingHelper.purchase(sku!!, it, null) }
        }
    }

    /**
     * Each price key is matched against the four SKU ids and updates only that plan's views. Keys
     * that match none are ignored.
     */
    fun updatePrices() {
        if (!isUiReady()) {
            return
        }

        for (key in prices.keys) {
            val price = prices[key]
            if (key == null || price == null) continue

            if (::trialInfoText.isInitialized && skuTrial!! == key) {
                if (activity != null) {
                    val text = String.format(
                        getStringSafe(R.string.trial_info, "%s trial info"),
                        StringBuilder(price).append(getString(R.string.month_price)).toString()
                    )
                    if (isUiReady()) {
                        // Apply the text right away once laid out, otherwise after layout
                        val applyTrialText = Runnable { trialInfoText.text = text }
                        if (trialInfoText.isLaidOut && trialInfoText.layout != null) {
                            applyTrialText.run()
                        } else {
                            trialInfoText.post(applyTrialText)
                        }
                    }
                    trialPriceText?.text = String.format(getString(string.trial),
                        StringBuilder(price).append(getStringSafe(R.string.month_price, "month")).toString()
                    )
                }
            } else if (skuMonthly!! == key) {
                var priceValue = 0.0
                // Either the first or the second whitespace-separated token is parsed, with a
                // comma read as a decimal point. For example "4.99 USD" yields 4.99, and "USD
                // 4,99" fails on the first token, then yields 4.99 from the second. "$4.99" fails
                // both and stays 0.0.
                val priceNumber = price.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                try {
                    priceValue = priceNumber[0].replace(",", ".").toDouble()
                } catch (_: Exception) {
                    try {
                        priceValue = priceNumber[1].replace(",", ".").toDouble()
                    } catch (_: Exception) {
                    }
                }
                // A failed parse leaves any earlier monthly value in place.
                if (priceValue != 0.0) {
                    monthlyPriceValue = priceValue
                }
                monthlyPriceText.text =
                    StringBuilder(price).append(" ").append(getStringSafe(R.string.month_price, "month")).toString()
            } else if (skuSixMonths!! == key) {
                val termPriceText = PriceParserHelper.pricePerMonth(6, price, getStringSafe(R.string.month_price, "month"))
                if (sixMonthPriceText != null && context != null) {
                    sixMonthPriceText?.text =
                        StringBuilder(price).append(" /").append(getStringSafe(R.string.six_month_title, "6 month")).toString()
                }
                if (sixMonthPriceText != null) {
                    sixMonthEquivalentText.text = "~ $termPriceText"
                }
                try {
                    // Example: a monthly amount of 1000 and a six-month amount of 4800 give 800
                    // per month and 100 - 80 = 20%. If either amount is missing, the !! throws and
                    // the save text keeps its old value.
                    val priceVal = priceAmounts[skuMonthly]!!
                    val totalPriceVal = priceAmounts[skuSixMonths]!!
                    val newPricePerMonthVal = totalPriceVal / 6F
                    val savePercent = (100F - newPricePerMonthVal * 100 / priceVal).toInt()
                    sixMonthSaveText?.text =
                        Html.fromHtml(String.format("%s <b>%d%%</b>", getStringSafe(R.string.save, "save"), savePercent))
                } catch (_: Exception) {
                }
                // A monthly value that has not been parsed yet triggers one delayed refresh 500ms
                // later. The -0.01 marker stops later keys and later calls from scheduling it
                // again, and the removeCallbacks call keeps at most one refresh pending.
                if (monthlyPriceValue == 0.0) {
                    monthlyPriceValue = -0.01

                    mainHandler.removeCallbacks(delayedRefresh)
                    mainHandler.postDelayed(delayedRefresh, 500L)
                }
            } else if (skuYearly!! == key) {
                val termPriceText = PriceParserHelper.pricePerMonth(12, price, getStringSafe(R.string.month_price, "month"))
                if (yearlyPriceText != null && context != null) {
                    yearlyPriceText?.text =
                        StringBuilder(price).append(" /").append(getStringSafe(R.string.yearly_title, "year")).toString()
                }
                yearlyEquivalentText?.text = "~$termPriceText"
                try {
                    val priceVal = priceAmounts[skuMonthly]!!
                    val totalPriceVal = priceAmounts[skuYearly]!!
                    val newPricePerMonthVal = totalPriceVal / 12F
                    // Example: a monthly amount of 1000 and a yearly amount of 9600 give 800 per
                    // month, so the text reads save 20%.
                    val savePercent = (100F - newPricePerMonthVal * 100 / priceVal).toInt()
                    if (yearlySaveText != null && activity != null) {
                        yearlySaveText?.text =
                            Html.fromHtml(String.format("%s <b>%d%%</b>", getStringSafe(R.string.save, "save"), savePercent))
                    }
                } catch (_: Exception) {
                }
                if (monthlyPriceValue == 0.0) {
                    monthlyPriceValue = -0.01
                    mainHandler.removeCallbacks(delayedRefresh)
                    mainHandler.postDelayed(delayedRefresh, 500L)
                }
            }
        }
    }

    /**
     * The fragment must be added and still have both a view and an activity.
     */
    fun isUiReady(): Boolean = isAdded && view != null && activity != null

    companion object {
        @JvmStatic
        fun capitalize(char: String): String {
            return char.substring(0, 1).uppercase(Locale.getDefault()) + char.substring(1)
                .lowercase(
                    Locale.getDefault()
                )
        }

        @JvmStatic
        fun highlightPlan(view: View, number: Int) {
            val planOne = view.findViewById<View>(R.id.one_plan)
            val planTwo = view.findViewById<View>(R.id.two_plan)
            val planThree = view.findViewById<View>(R.id.three_plan)
            if (planOne == null || planTwo == null || planThree == null) return
            val strokeDefault = ColorStateList.valueOf(Color.parseColor("#D3D3D3"))
            val strokeAccent = ColorStateList.valueOf(Color.parseColor("#4FBBFF"))

            planOne.backgroundTintList = strokeDefault
            planTwo.backgroundTintList = strokeDefault
            planThree.backgroundTintList = strokeDefault

            when (number) {
                1 -> planOne.backgroundTintList = strokeAccent
                2 -> planTwo.backgroundTintList = strokeAccent
                3 -> planThree.backgroundTintList = strokeAccent
            }
        }

    }

    /**
     * When the fragment is not added, the string is read through the activity's application
     * context. Any exception, including requireActivity failing once the fragment is detached,
     * returns fallback instead.
     */
    fun getStringSafe(resId: Int, fallback: String): String {
        return try {
            if (isAdded && context != null) {
                getString(resId)
            } else {
                requireActivity().applicationContext.getString(resId)
            }
        } catch (_: Exception) {
            fallback
        }
    }
}
