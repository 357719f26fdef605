/*
 * Packs many deferred actions into one Runnable: a constructor stores an integer selector and two
 * untyped objects, and run() casts both back to the types that selector expects, then performs
 * that action once. Each selector must be paired with a target and payload of the matching types,
 * because a mismatch only shows up as a ClassCastException when run() executes. Selectors 12 and
 * 13 act on a ConnectionDiagnosticManager and do nothing once it reports it is not running.
 * Selectors 8 and 11 end the process after launching an activity.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.core.util.Consumer
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.media.Ai
import com.inmobi.media.Bi
import com.inmobi.media.Ej
import com.inmobi.media.J3
import com.inmobi.media.Pm
import com.inmobi.media.s3
import com.valtavo.lib.R
import com.valtavo.lib.dialog.DiagnosticFailedRetryableDialog
import com.valtavo.lib.dialog.DiagnosticTotalFailureDialog
import com.valtavo.lib.troubleshooting.ConnectionDiagnosticManager
import com.valtavo.lib.troubleshooting.DiagnosticState
import com.valtavo.lib.troubleshooting.DiagnosticStateListener
import com.valtavo.lib.util.ReserveHelper
import com.vungle.ads.BidTokenCallback
import com.vungle.ads.internal.persistence.FilePreferences
import com.vungle.ads.internal.ui.x
import com.vungle.ads.internal.w2
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.OpenVPNService
import java.io.File
import java.util.Locale
import kotlin.NoWhenBranchMatchedException
import kotlin.jvm.internal.Ref
import kotlin.system.exitProcess
import retrofit2.Response
import com.valtavo.lib.feature.vpndiagnostics.PostDelayedTask

/** Runs one of several deferred tasks, selected by [kind], on [target] with [payload]. */
class DispatchRunnable : Runnable {
    /**
     * Selects the branch in run(). Values without their own branch fall to the last one, which
     * expects a Pm target and an InMobiAdRequestStatus payload.
     */
    val kind: Int
    val target: Any
    val payload: Any

    /**
     * General form: target and payload must already be the types that the branch for kind casts
     * them to.
     */
    constructor(kind: Int, target: Any, payload: Any) {
        this.kind = kind
        this.target = target
        this.payload = payload
    }

    /**
     * Always selects branch 13. state and otherState are accepted but not stored, so only the
     * manager and the listener reach run().
     */
    constructor(
        target: ConnectionDiagnosticManager,
        task: DiagnosticStateListener,
        state: DiagnosticState,
        otherState: DiagnosticState
    ) {
        this.kind = 13
        this.target = target
        this.payload = task
    }

    override fun run() {
        when (kind) {
            // Reads element when the runnable runs, not when it was built, so a later write to the
            // shared ObjectRef is what the callback receives; the first argument is always null.
            0 -> {
                (target as IpCheckerHelper.IpCheckCallback).onResult(
                    null,
                    (payload as Ref.ObjectRef<String>).element
                )
            }
            // Uses a fixed text when the exception carries no message, so onError always gets a
            // non-null string.
            1 -> {
                (target as TryNextServerCallback).onError(
                    (payload as Exception).message ?: "Ookla test failed"
                )
            }
            2 -> {
                val fragment = target as SpeedTestFragment
                val server = payload as SpeedTestServerFetcher.SpeedTestServer
                // A null server name falls back to the default-name resource.
                val serverName = server.name ?: fragment.getString(R.string.vpn_lib_speedtest_server_name_default)
                val sponsor = server.sponsor

                fragment.tvServerName.setText(serverName)
                // A positive distance wins, then any non-null sponsor (even a blank one), then the
                // default name. Example: distance 12 shows "12 km"; distance 0 with sponsor "Acme"
                // shows "Acme".
                val distanceText = when {
                    server.distance > 0 -> "${server.distance} km"
                    sponsor != null -> sponsor
                    else -> fragment.getString(R.string.vpn_lib_speedtest_server_name_default)
                }
                fragment.tvServerDistance.setText(distanceText)
                // The sponsor view is written only for a non-blank sponsor, so its earlier text
                // stays when the new sponsor is blank or null.
                if (!sponsor.isNullOrBlank()) {
                    fragment.tvServerSponsor.setText(sponsor)
                }
            }
            // The !! throws if the shared ref holds null at run time.
            3 -> (target as SpeedTestHelper.SpeedTestCallback).onError(
                (payload as Ref.ObjectRef<String>).element!!
            )
            // Wraps the single server in a one-element list so the same success callback serves
            // one or many servers.
            4 -> (target as SpeedTestServerFetcher.ServerFetchCallback).onServersFetched(
                listOf(payload as SpeedTestServerFetcher.SpeedTestServer)
            )
            // Uses the HTTP response's status message, which may be empty.
            5 -> (target as SpeedTestServerFetcher.ServerFetchCallback).onError(
                "Failed to get servers: " + (payload as Response<*>).message()
            )
            6 -> (target as SpeedTestServerFetcher.ServerFetchCallback).onServersFetched(
                payload as List<SpeedTestServerFetcher.SpeedTestServer>
            )
            7 -> (target as SpeedTestServerFetcher.ServerFetchCallback).onError(
                (payload as Exception).message ?: "Failed to fetch servers"
            )
            8 -> {
                val helper = target as ReserveHelper
                val intent = payload as Intent
                try {
                    // Starts the intent, finishes the activity, then ends the process with status
                    // 0. exitProcess does not return, so the catch only sees failures from
                    // startActivity or finish.
                    helper.activity.startActivity(intent)
                    helper.activity.finish()
                    exitProcess(0)
                } catch (e: Exception) {
                    Log.e("ReserveHelper", "restartApp() failed to start SplashActivity", e)
                }
            }
            9 -> {
                (target as VpnProfile).g(5, payload as Context)
            }
            10 -> {
                val service = target as OpenVPNService
                val message = payload as String
                try {
                    // Cancels the toast kept from the previous call before showing a new one, so
                    // rapid messages replace each other instead of queuing. The new toast is
                    // stored back in u for the next call.
                    service.u?.cancel()
                    val profile = service.f
                    val name = if (profile != null) profile.b else "OpenVPN"
                    // Builds "name - message", with "OpenVPN" as the name when f is null. Example:
                    // message "Connected" with no profile gives "OpenVPN - Connected".
                    val status = String.format(Locale.getDefault(), "%s - %s", name, message)
                    val toast = Toast.makeText(service.applicationContext, status, Toast.LENGTH_SHORT)
                    service.u = toast
                    toast.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Same relaunch-and-exit sequence as branch 8, but a failure here is swallowed without
            // logging.
            11 -> {
                val activity = (target as ConnectionDiagnosticManager).activity
                val intent = payload as Intent
                try {
                    activity.startActivity(intent)
                    activity.finish()
                    exitProcess(0)
                } catch (e: Exception) {
                }
            }
            12 -> {
                val manager = target as ConnectionDiagnosticManager
                val state = payload as DiagnosticState
                // Once the manager stops running, a late state can no longer open or close
                // dialogs.
                if (!manager.isRunning()) return

                // Branches follow the declaration order of DiagnosticState's constants
                when (state.ordinal) {
                    0 -> {
                        manager.dismissDialog()
                    }
                    1 -> {
                        // Does not act at once: posts a PostDelayedTask of kind 0 to the main
                        // looper 500 ms later.
                        Handler(Looper.getMainLooper()).postDelayed(PostDelayedTask(manager, 0), 500)
                    }
                    2 -> {
                        manager.dismissDialog()
                    }
                    3 -> {
                        // Closes any open dialog first. The retryable dialog is then shown only if
                        // a fragment manager is already set; unlike branch 4, this branch does not
                        // fetch one.
                        manager.dismissDialog()
                        if (manager.fragmentManager != null) {
                            try {
                                val dialog = DiagnosticFailedRetryableDialog.newInstance()
                                dialog.setListener(object : com.valtavo.lib.troubleshooting.ConnectionDiagnosticManager.ShowFailedRetryableListener() {
                                    override fun onRetry() {
                                        // Only the first retry tap schedules diagnostics; later
                                        // taps are ignored while isRetrying stays true.
                                        if (!manager.isRetrying) {
                                            manager.isRetrying = true
                                            val retryDelayed = Handler(Looper.getMainLooper())
                                            // Diagnostics run again 10000 ms (10 s) after the tap,
                                            // on the main looper.
                                            retryDelayed.postDelayed({
                                                manager.performDiagnostics()
                                            }, 10000)
                                        }
                                    }
                                    override fun onDismiss() {
                                        manager.dismissDialog()
                                    }
                                })
                                // currentDialog is set before show() and cleared if show() throws,
                                // so it never refers to a dialog whose show() failed.
                                manager.currentDialog = dialog
                                dialog.show(manager.fragmentManager!!, "DiagnosticFailedRetryableDialog")
                            } catch (e: Exception) {
                                manager.currentDialog = null
                            }
                        }
                    }
                    4 -> {
                        manager.dismissDialog()
                        // Falls back to the activity's support fragment manager, so the
                        // total-failure dialog is still attempted when none was set.
                        if (manager.fragmentManager == null) manager.fragmentManager = manager.activity.supportFragmentManager
                        try {
                            val dialog = DiagnosticTotalFailureDialog.newInstance()
                            dialog.setListener(object : com.valtavo.lib.troubleshooting.ConnectionDiagnosticManager.ShowTotalFailureListener() {
                                // Contact support only closes the dialog here.
                                override fun onContactSupport() {
                                    manager.dismissDialog()
                                }
                                override fun onDismiss() {
                                    manager.dismissDialog()
                                }
                            })
                            manager.currentDialog = dialog
                            dialog.show(manager.fragmentManager!!, "DiagnosticTotalFailureDialog")
                        } catch (e: Exception) {
                            manager.currentDialog = null
                        }
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            13 -> {
                val manager = target as ConnectionDiagnosticManager
                val listener = payload as DiagnosticStateListener
                // The listener is notified only while the manager is running.
                if (manager.isRunning()) listener.onStateChanged()
            }
            // This kind and each kind after it pass target and payload, cast to the listed types,
            // straight to a static method; this class does nothing more for them.
            14 -> w2.a(target as BidTokenCallback, payload as Lazy<*>)
            15 -> com.vungle.ads.internal.load.k_2.a(target as com.vungle.ads.internal.load.l, payload as Throwable)
            17 -> FilePreferences.a(target as File, payload as HashMap<String, Any>)
            18 -> com.vungle.ads.internal.platform.c_2.a(target as com.vungle.ads.internal.platform.c_2, payload as Consumer<*>)
            19 -> com.vungle.ads.internal.session.b.a(target as File, payload as String)
            20 -> x.a(target as com.vungle.ads.internal.ui.view.n, payload as String)
            21 -> com.vungle.ads.internal.util.p.a(target as String, payload as Function1<in Boolean, Unit>)
            22 -> InMobiBanner.a(target as InMobiBanner, payload as Function0<Unit>)
            23 -> Bi.a(target as Function1<*, *>, payload as Ai)
            24 -> Ej.d(target as Ej, payload as String)
            25 -> J3.a(target as s3, payload as J3)
            26 -> Pm.a(target as Pm, payload as AdMetaInfo)
            27 -> Pm.a(target as Pm, payload as String)
            28 -> Pm.a(target as Pm, payload as Map<*, *>)
            else -> Pm.a(target as Pm, payload as InMobiAdRequestStatus)
        }
    }
}
