/*
 * Hosts the paywall and picks which screen to show from the subscription status held by
 * BillingClientHelper, the purchase flag in Repository and the win-back timestamps in
 * WinbackStore. onCreate either shows a fixed preview screen in debuggable builds, or runs
 * routeToPaywall and registers a StatusListener that routes again on each status change.
 * routeToPaywall maps the status to a PaywallTarget and replaces the container fragment only when
 * the target changes or the container is empty. The chosen target is saved in the instance state,
 * so a recreated activity keeps the restored fragment. onDestroy removes the listener.
 */
package com.valtavo.lib.feature.paywall

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.services.BillingClientHelper
import com.valtavo.lib.R
import com.valtavo.lib.SettingPreferences
import com.valtavo.lib.data.repo.Repository
import com.valtavo.lib.feature.dashboard.DashboardFragment
import com.valtavo.lib.putLongAndApply
import com.valtavo.lib.util.LocaleHelper
import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.support.HasSupportFragmentInjector
import java.util.Locale
import javax.inject.Inject

/**
 * Activity que aloja el paywall. El router elige qué pantalla mostrar según el estado de suscripción de
 * [com.services.BillingClientHelper] y vuelve a elegirla cada vez que ese estado cambia.
 */
class PaywallActivity : AppCompatActivity(), HasSupportFragmentInjector, DashboardFragment.OnFragmentInteractionListener {

    /**
     * Filled by AndroidInjection.inject in onCreate; fragments in this activity are injected
     * through supportFragmentInjector.
     */
    @Inject
    lateinit var fragmentInjector: DispatchingAndroidInjector<Fragment>

    /**
     * Used only for getSubscriptionStatus when routing.
     */
    @Inject
    lateinit var repository: Repository

    override fun supportFragmentInjector(): AndroidInjector<Fragment> = fragmentInjector

    // Pantalla a mostrar. El router la compara con lo ya en pantalla para no recrear el fragment
    // ante eventos de estado idénticos.
    private var target: PaywallTarget? = null
    /**
     * True once a preview screen is shown; routeToPaywall and the status listener then do nothing.
     */
    private var previewing = false
    /**
     * Kept so the listener is registered at most once and can be removed in onDestroy.
     */
    private var statusListener: BillingClientHelper.StatusListener? = null

    override fun attachBaseContext(newBase: Context) {
        // Default is false, so a missing key or failed read keeps the context unchanged.
        var keyEng = false
        try {
            keyEng = SettingPreferences(newBase, Gson()).prefs.getBoolean("key_eng", false)
        } catch (e: Exception) {
            // Sin preferencias legibles se queda el idioma del sistema.
        }
        // Every resource this activity loads goes through the wrapped context, so the English wrap
        // must happen before super.attachBaseContext.
        if (keyEng) super.attachBaseContext(LocaleHelper.wrapEnglish(newBase))
        else super.attachBaseContext(newBase)
    }

    /** Siguiente pantalla según el estado de suscripción. No recrea el fragment si ya muestra la elegida. */
    fun routeToPaywall() {
        // Stops status events from replacing a preview screen.
        if (previewing) return
        val status = BillingClientHelper.getInstance(this).currentStatus
        // Con una compra registrada no se ofrece el trial.
        val everBought = repository.getSubscriptionStatus() == 1
        val winbackStore = WinbackStore(this)
        // A null status falls through to the else branch, like any kind not listed.
        val next = when (status?.kind) {
            SubscriptionKind.NEW -> PaywallTarget.TRIAL
            SubscriptionKind.LAPSED -> {
                // 0 means no win-back use has been recorded, which skips the one-year check.
                val winbackUsedAt = winbackStore.prefs.getLong("winbackUsedAt", 0L)
                // Win-back usado en el último año: solo la oferta completa.
                if (winbackUsedAt != 0L && winbackStore.now() - winbackUsedAt <= 31536000000L) PaywallTarget.FULL else {
                    // El win-back solo se ofrece si alguno de los SKU trae oferta en Play.
                    val billing = BillingClientHelper.getInstance(this)
                    // Checks both win-back SKUs; one SKU with an offer price is enough.
                    val isRescuable = listOf(R.string.IAP_FULL_WINBACK, R.string.IAP_TRIAL_WINBACK).any {
                        billing.getWinbackOfferPrice(getString(it)) != null
                    }
                    if (!isRescuable) PaywallTarget.FULL else {
                        // Se marca la primera vez que se arma el win-back; dura 48 h desde entonces.
                        if (winbackStore.prefs.getLong("winbackStartedAt", 0L) == 0L) {
                            // Written only once, so later routings measure the 48 h from the first
                            // time the win-back was armed.
                            winbackStore.prefs.putLongAndApply("winbackStartedAt", winbackStore.now())
                        }
                        val now = winbackStore.now()
                        val started = winbackStore.prefs.getLong("winbackStartedAt", 0L)
                        // Example: started at T gives WINBACK up to T+47h59m and FULL from T+48h;
                        // an unset start gives a bound of 0, so FULL.
                        if (now < (if (started != 0L) started + 172800000L else 0L)) PaywallTarget.WINBACK else PaywallTarget.FULL
                    }
                }
            }
            SubscriptionKind.ACTIVE, SubscriptionKind.CANCELLED_ACTIVE, SubscriptionKind.ON_HOLD -> {
                // Clearing the start on an active, cancelled-active or on-hold status gives a
                // later lapse a fresh 48 h window.
                if (winbackStore.prefs.contains("winbackStartedAt")) {
                    winbackStore.prefs.edit().remove("winbackStartedAt").apply()
                }
                PaywallTarget.MANAGE
            }
            else -> if (everBought) PaywallTarget.MANAGE else PaywallTarget.TRIAL
        }
        val current = supportFragmentManager.findFragmentById(R.id.paywallContainer)
        // After recreation the target is restored and the fragment manager has already restored
        // the fragment, so nothing is replaced; an empty container always gets a commit.
        if (next == target && current != null) return
        target = next
        val fragment: Fragment = when (next) {
            PaywallTarget.TRIAL -> PaywallFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("mode", PaywallMode.TRIAL)
                    putBoolean("preview", false)
                }
            }
            PaywallTarget.FULL -> ProOffersFragment.newInstance(PaywallMode.FULL, preview = false)
            PaywallTarget.WINBACK -> ProOffersFragment.newInstance(PaywallMode.WINBACK, preview = false)
            PaywallTarget.MANAGE -> ProManageFragment().apply {
                arguments = Bundle().apply { putString("preview", null) }
            }
        }
        // commitNow runs synchronously, so the next routing's findFragmentById sees this fragment.
        supportFragmentManager.beginTransaction().replace(R.id.paywallContainer, fragment).commitNow()
    }

    override fun onFragmentInteraction() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results on to whichever fragment fills the container.
        supportFragmentManager.findFragmentById(R.id.paywallContainer)?.let {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so fragments restored there can already be
        // injected.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        // Edge-to-edge layout: transparent status bar, no forced navigation-bar contrast from Q
        // on, and light status-bar icons.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        
        window.statusBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false
        setContentView(R.layout.activity_paywall)

        // Preview para QA manual. Solo en builds debuggable: si no, un extra del intent podría
        // mostrar cualquier pantalla.
        val debuggable = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        // Upper-cased with Locale.ROOT, so "s2" matches "S2" whatever the device locale.
        val preview = if (debuggable)
            intent.getStringExtra(EXTRA_PREVIEW)?.uppercase(Locale.ROOT) else null
        if (preview != null) {
            // On recreation the fragment manager restores the preview fragment, and the return
            // below still keeps the router and listener off.
            if (savedInstanceState == null) {
                previewing = true          // el router queda desconectado para toda la vida de la activity
                target = null
                when {
                    // Manage codes are checked first; S1 and any unknown code end in the TRIAL
                    // branch.
                    preview in managedStatuses -> {
                        val fragment = ProManageFragment().apply {
                            arguments = Bundle().apply { putString("preview", preview) }
                        }
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.paywallContainer, fragment).commitNow()
                    }
                    modeForPreview(preview) == PaywallMode.FULL -> {
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.paywallContainer, ProOffersFragment.newInstance(PaywallMode.FULL, preview = true)).commitNow()
                    }
                    modeForPreview(preview) == PaywallMode.WINBACK -> {
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.paywallContainer, ProOffersFragment.newInstance(PaywallMode.WINBACK, preview = true)).commitNow()
                    }
                    else -> {
                        val fragment = PaywallFragment().apply {
                            arguments = Bundle().apply {
                                putSerializable("mode", PaywallMode.TRIAL)
                                putBoolean("preview", true)
                            }
                        }
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.paywallContainer, fragment).commitNow()
                    }
                }
            }
            return
        }

        // Router reactivo: enruta ya con el estado conocido y vuelve a enrutar en cada cambio de estado.
        target = savedInstanceState?.getSerializable(KEY_TARGET) as? PaywallTarget
        previewing = false
        routeToPaywall()
        if (statusListener != null) return
        val listener = object : BillingClientHelper.StatusListener {
            override fun onStatusChanged(status: SubscriptionStatus) {
                // Events can arrive after the activity starts finishing; those are ignored.
                if (isFinishing || isDestroyed || previewing) return
                routeToPaywall()
            }
        }
        statusListener = listener
        val billing = BillingClientHelper.getInstance(this)
        billing.statusListeners.add(listener)
        // Routes again with the status already known; an unchanged target makes no new
        // transaction.
        billing.currentStatus?.let { listener.onStatusChanged(it) }
        // Asks the helper to refresh purchases; results reach the activity through the listener.
        billing.refreshPurchasesIfReady()
    }

    override fun onDestroy() {
        // The helper from getInstance keeps the listener in statusListeners, so it must be removed
        // before this activity is gone.
        statusListener?.let { BillingClientHelper.getInstance(this).statusListeners.remove(it) }
        statusListener = null
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only updates the intent; the preview extra is read in onCreate, so a new intent does not
        // change the current screen.
        setIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // May store null, for example before any routing or while previewing.
        outState.putSerializable(KEY_TARGET, target)
    }

    companion object {
        // Extra para previsualizar una pantalla concreta (S1/S2/S3 + S4/S4Y/S4C/S4CY/...).
        const val EXTRA_PREVIEW = "preview"
        /** Códigos de preview que se muestran en [ProManageFragment]. */
        val managedStatuses = setOf("S4", "S4Y", "S4C", "S4CY", "PENDING", "HOLD", "S4OLD", "S4COLD", "S4WAIT")
        // Modo del paywall para un código de preview.
        fun modeForPreview(preview: String): PaywallMode? = when (preview) {
            "S1" -> PaywallMode.TRIAL
            "S2" -> PaywallMode.FULL
            "S3" -> PaywallMode.WINBACK
            else -> null
        }
        /**
         * Bundle key for the PaywallTarget saved in onSaveInstanceState and read in onCreate.
         */
        private const val KEY_TARGET = "paywall_target"
    }
    

}
