/*
 * Lets one class serve as several Activity Result and RxJava consumer callbacks, routing each call
 * by kind to the fragment or function it was built with. Both the target and the result are
 * untyped, so a kind paired with the wrong target or result type fails with a ClassCastException.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.Manifest
import android.app.Activity
import android.content.Context
import android.net.VpnService
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.valtavo.lib.R
import io.reactivex.functions.Consumer

/**
 * Forwards callbacks to an existing [target], choosing the handling by [kind].
 * Activity results: 0 = location permission result of [GpsMockFragment],
 * otherwise the VPN permission result of [VpnDiagnosticsFragment].
 * Consumer values: 2 = [ValueAction], otherwise [ValueCallback].
 */
class ResultCallbackAdapter(
    val target: Any,
    val kind: Int
) : ActivityResultCallback<Any>, Consumer<Any> {
    /**
     * kind 0 expects the map from a multiple-permissions request; any other kind expects an
     * ActivityResult.
     */
    override fun onActivityResult(result: Any) {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val perms = result as Map<String, Boolean>
                with((target as GpsMockFragment)) {
                    // Both fine and coarse location must be granted, and a missing key counts as
                    // denied. Example: granting only approximate location leaves fine false and
                    // shows the denied text.
                    val fineGranted = perms[Manifest.permission.ACCESS_FINE_LOCATION] == true
                    val coarseGranted = perms[Manifest.permission.ACCESS_COARSE_LOCATION] == true
                    if (fineGranted && coarseGranted) {
                        onPermissionGranted()
                    } else {
                        tvCurrent.text = getString(R.string.vpn_lib_gps_mock_denied)
                        showMessage(requireActivity(), R.string.vpn_lib_gps_mock_need_permission)
                    }
                }
            }
            else -> {
                val fragment = target as VpnDiagnosticsFragment
                val activityResult = result as ActivityResult
                // The pending action runs at most once, whatever the result
                val pendingAction = fragment.pendingVpnAction
                fragment.pendingVpnAction = null
                // With no attached context, neither the action nor the message runs, yet the
                // pending action has already been cleared.
                val context: Context? = fragment.context
                if (context != null) {
                    // Requires both RESULT_OK and VpnService.prepare returning null, meaning no
                    // further user consent is needed. Otherwise a message is shown.
                    if (activityResult.resultCode == Activity.RESULT_OK && VpnService.prepare(context) == null) {
                        pendingAction?.invoke()
                    } else {
                        fragment.showMessage(fragment.requireActivity(), 2132018219)
                    }
                }
            }
        }
    }

    override fun accept(result: Any) {
        when (kind) {
            // The value is passed on unchanged, without any cast.
            2 -> (target as ValueAction).invoke(result)
            else -> (target as ValueCallback).invoke(result)
        }
    }
}
