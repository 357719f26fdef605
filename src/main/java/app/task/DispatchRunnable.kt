/*
 * Runs one of many small deferred actions, chosen by the integer case passed to the constructor,
 * when this Runnable is executed. The target and argument are stored untyped and cast to the types
 * each case expects. Cases cover showing an error dialog, adding a watermark view, timing a
 * request, running a task at a set thread priority, forwarding callbacks, restarting into a new
 * activity, and trying IP-check endpoints in turn. Case 28 posts a new instance with case 29 back
 * to a handler, so a result reaches the callback branch.
 */
package app.task

import dramerex.ao3
import dramerex.ew1
import dramerex.g43
import dramerex.i43
import dramerex.qm1
import dramerex.sf3
import dramerex.tn3
import dramerex.wt0
import dramerex.xk2
import dramerex.xu0
import dramerex.xv3
import dramerex.z6

import android.app.job.JobParameters
import android.content.Intent
import android.graphics.Typeface
import android.util.Log
import android.widget.FrameLayout

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import androidx.media3.common.VideoSize
import androidx.media3.common.util.NetworkTypeObserver
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.video.VideoRendererEventListener

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.valtavo.lib.App
import com.valtavo.lib.data.pojo.ErrorResponse
import com.valtavo.lib.data.repo.RepositoryImpl
import com.valtavo.lib.dialog.ErrorAppDialog
import com.valtavo.lib.feature.banner.BannerActivity
import com.valtavo.lib.feature.paywall.PaywallBillingHelper
import com.valtavo.lib.feature.paywall.PaywallFragment
import com.valtavo.lib.feature.paywall.ProOffersFragment
import com.valtavo.lib.feature.removead.RemoveAdFragment
import com.valtavo.lib.feature.vpndiagnostics.IpCheckerHelper

import java.io.IOException
import java.util.UUID
import java.util.concurrent.ExecutionException

import kotlin.jvm.internal.Ref

/**
 * The caseId picks the branch in run. The caller must supply a target and argument whose runtime
 * types match that branch's casts, or run throws ClassCastException.
 */
class DispatchRunnable(
    @JvmField val caseId: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
) : Runnable {
    /**
     * Any caseId without its own branch, such as 6, 8, 10 to 21 or 29, falls through to the last
     * branch. That branch expects an IpCheckCallback and a String.
     */
    override fun run() {
        when (caseId) {
            0 -> {
                val repository = target as RepositoryImpl
                // The dialog is only shown when a current activity exists and is not finishing;
                // otherwise the error is dropped after being read.
                val error = (argument as ErrorResponse).getError()

                val settingPreference = repository.settingPreferences
                val activity = App.currentActivity
                if (activity == null || activity.isFinishing) return
                val errorDialog = ErrorAppDialog(activity, settingPreference)
                errorDialog.setErrorCode(error)
                errorDialog.setRestartListener(GetProMapper(1, repository, activity))
                errorDialog.show()
            }
            1 -> {
                val overlay = target as ew1
                val watermark = argument as String

                // The d check and the addView run while holding the overlay's monitor. When d is
                // already true, no container is added.
                synchronized(overlay) {
                    if (overlay.d.get()) {
                        return
                    }
                    val container = overlay.c ?: return
                    val context = container.context ?: return
                    // The new container fills its parent, so whatever ao3.a places in it can span
                    // the whole of container.
                    val watermarkContainer = FrameLayout(context).apply {
                        layoutParams = android.widget.FrameLayout.LayoutParams(
                            android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                            android.widget.FrameLayout.LayoutParams.MATCH_PARENT
                        )
                    }
                    ao3.a(context, watermarkContainer, watermark)
                    container.addView(watermarkContainer)
                }
            }
            2 -> {
                val loader = target as g43
                val request = argument as xk2
                val m3dDeviceFp = loader.a
                val cm = m3dDeviceFp.c
                // Latency is wall-clock time around the call; starting at 1000 ms and ending at
                // 1250 ms reports 250 together with code 3000.
                val t0 = System.currentTimeMillis()
                try {
                    m3dDeviceFp.a(m3dDeviceFp.a(request))
                    val latency = System.currentTimeMillis() - t0
                    ((cm as z6).a as qm1).a(3000, latency, null, null)
                    // This completion source is set to true and its task is read, but the result
                    // is not kept.
                    val success = TaskCompletionSource<Boolean>()
                    success.setResult(true)
                    success.getTask()
                } catch (e: tn3) {
                    cm.a(e.a, System.currentTimeMillis() - t0, e)
                    throw i43(2)
                } catch (e: Exception) {
                    cm.a(4010, System.currentTimeMillis() - t0, e)
                    throw i43(2)
                }
                // This value is only set after the request finished without an exception.
                loader.f.set("2.945319811.${request.a.r()}")
            }
            3 -> {
                val i = target as Int
                val wrapped = argument as Runnable

                // This step runs before the priority change. setThreadPriority applies to the
                // calling thread, so the priority stays in effect after wrapped returns.
                xu0.a(sf3(i))

                android.os.Process.setThreadPriority(i)
                wrapped.run()
            }
            4 -> {
                val actualTask = target as wt0
                val settableFuture = argument as SettableFuture<*>

                // The work is handed to actualTask's executor c, so it runs on whatever thread
                // that executor supplies rather than on this one.
                actualTask.c.execute(xv3(actualTask, settableFuture, 1, 0L, 1))

            }
            5 -> {
                val wrapper = target as ResourcesCompat.FontCallback

                val typeface = argument as Typeface

                wrapper.onFontRetrieved(typeface)
            }
            7 -> {
                val dummyThis = target as NetworkTypeObserver
                val observer = argument as NetworkTypeObserver.Listener
                // The listener receives the observer's current network type at the moment this
                // runs, not the value at the time this Runnable was created.
                observer.onNetworkTypeChanged(dummyThis.networkType)
            }
            9 -> {
                val lt = target as AudioSink.Listener
                val ac = argument as AudioSink.AudioTrackConfig
                lt.onAudioTrackInitialized(ac)
            }
            22 -> {
                val banner = target as BannerActivity
                val intentParam = argument as Intent

                // The startActivity and finishAffinity calls are wrapped so that a launch failure
                // is logged instead of crashing. finishAffinity is skipped if startActivity
                // throws.
                banner.javaClass
                try {
                    val intentVar = intentParam
                    banner.startActivity(intentVar)
                    banner.finishAffinity()
                } catch (e: Exception) {
                    Log.e("Fragment", "Error restarting app: ${e.message}", e)
                }
            }
            23 -> {
                val svc = target as JobInfoSchedulerService
                val params = argument as JobParameters

                // Passing false for wantsReschedule tells JobScheduler the job is finished and
                // should not be run again for this attempt.
                svc.jobFinished(params, false)
            }
            24 -> {
                val billing = target as PaywallBillingHelper
                val wrapped = argument as Function0<*>

                // Once the billing helper is released, the queued block is dropped silently.
                if (!billing.released) {
                    wrapped.invoke()
                }
            }
            25 -> {
                val frag = target as PaywallFragment
                val intent = argument as Intent

                val act = frag.activity
                // Launching from a finishing or destroyed activity is skipped. Unlike cases 22 and
                // 27, an exception from startActivity here is not caught.
                if (act == null || act.isFinishing || act.isDestroyed) {
                    return
                }
                val intentNow = intent
                frag.startActivity(intentNow)
                act.finishAffinity()
            }
            26 -> {
                val f = target as ProOffersFragment
                val intent = argument as Intent

                val ids = ProOffersFragment.rowIds
                val act = f.activity
                if (act == null || act.isFinishing || act.isDestroyed) return
                f.startActivity(intent)
                // finishAffinity closes this activity and the ones below it in the same task,
                // leaving the newly started activity.
                act.finishAffinity()
            }
            27 -> {
                val parent = target as RemoveAdFragment
                val intentLaunch = argument as Intent

                val owner = parent.activity
                if (owner == null || owner.isFinishing || owner.isDestroyed) {
                    return
                }
                try {
                    parent.startActivity(intentLaunch)
                    owner.finishAffinity()
                } catch (e: Exception) {
                    Log.e("Fragment", "Error restarting app: ${e.message}", e)
                }
            }
            28 -> {
                val checker = target as IpCheckerHelper
                val handler = checker.handler
                val callbackRef = argument as IpCheckerHelper.IpCheckCallback
                val endpoints = IpCheckerHelper.endpoints

                val endpointsList = endpoints as List<String>
                // The holder always keeps the most recent failure message. If the list is empty,
                // the default message is what gets logged and passed on.
                var errorMessageHolder = Ref.ObjectRef<String>()
                errorMessageHolder.element = "All IP check endpoints failed"

                // Endpoints are tried in list order and the loop stops at the first non-null body.
                // For example, with endpoints A and B, if A returns null and B throws an
                // IOException with no message, the final message is "Network error".
                for (endpoint in endpointsList) {
                    try {
                        val body = checker.fetchIp(endpoint)
                        if (body == null) {
                            errorMessageHolder.element = "Invalid response from ${endpoint}"
                            continue
                        }
                        // Case 29 has no branch of its own, so the posted instance reaches the
                        // last branch and calls onResult with the body and null.
                        handler.post(DispatchRunnable(29, callbackRef, body))
                        return
                    } catch (e: IOException) {
                        errorMessageHolder.element = e.message ?: "Network error"
                    } catch (e: Exception) {
                        errorMessageHolder.element = e.message ?: "Unexpected error"
                    }
                }

                val errMsg = errorMessageHolder.element
                Log.e("VpnDiagnostics", "IpCheckerHelper: All endpoints failed, lastError=" + errMsg)

                // The holder object itself is posted, not the string it holds, to the
                // vpndiagnostics package's own DispatchRunnable with case 0.
                handler.post(com.valtavo.lib.feature.vpndiagnostics.DispatchRunnable(0, callbackRef, errorMessageHolder))
            }
            else -> {
                val callback = target as IpCheckerHelper.IpCheckCallback
                val errorStr = argument as String

                // Although named errorStr, this is the string the poster passed. From case 28 it
                // is the fetched body.
                callback.onResult(errorStr, null)
            }
        }
    }
}
