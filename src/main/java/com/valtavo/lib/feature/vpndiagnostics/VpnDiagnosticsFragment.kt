/*
 * Runs two diagnostics from this screen and shows each result as text. The IP button shows a
 * checking message, then the IP or the error from IpCheckerHelper. The protocol button first goes
 * through withVpnPermission, so the check runs only once the VPN permission is held.
 * checkProtocols drives a VpnProtocolChecker: each status callback rewrites that protocol's line
 * in protocolLines and redraws the text, and the final callback adds a summary line. onDestroyView
 * cancels the checker.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import com.valtavo.lib.R
import com.valtavo.lib.feature.base.BaseFragment
import com.valtavo.lib.util.Protocol

/**
 * VPN diagnostics: the public-IP check ([IpCheckerHelper]) and the protocol check
 * ([VpnProtocolChecker]), which runs once the VPN permission is held.
 */
class VpnDiagnosticsFragment : BaseFragment() {
    /** Runs once the VPN permission result arrives, if it was granted (ResultCallbackAdapter kind 1). */
    var pendingVpnAction: (() -> Unit)? = null

    lateinit var tvIpResult: TextView
    lateinit var tvProtocolResult: TextView
    private var protocolChecker: VpnProtocolChecker? = null
    /**
     * Keyed by protocol, so each new status replaces that protocol's line, and insertion order
     * keeps the lines in the order their checks started.
     */
    private val protocolLines = LinkedHashMap<Protocol, String>()

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment reaches STARTED; the adapter with kind 1 receives the consent result.
     */
    @Suppress("UNCHECKED_CAST")
    val vpnPermissionLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ResultCallbackAdapter(this, 1) as ActivityResultCallback<ActivityResult>
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_vpn_diagnostics, container, false)
        tvIpResult = ViewCompat.requireViewById(root, R.id.diagnostics_ip_result)
        tvProtocolResult = ViewCompat.requireViewById(root, R.id.diagnostics_protocol_result)
        ViewCompat.requireViewById<View>(root, R.id.diagnostics_check_ip).setOnClickListener { checkIp() }
        ViewCompat.requireViewById<View>(root, R.id.diagnostics_check_protocols).setOnClickListener {
            withVpnPermission { checkProtocols() }
        }
        return root
    }

    override fun onDestroyView() {
        protocolChecker?.cancel()
        protocolChecker = null
        super.onDestroyView()
    }

    /** Runs [action] now if the VPN permission is held; otherwise asks for it first. */
    fun withVpnPermission(action: () -> Unit) {
        // VpnService.prepare returns null when this app may already run a VPN; otherwise it
        // returns the consent Intent to launch.
        val consentIntent = VpnService.prepare(requireContext())
        if (consentIntent == null) {
            action()
        } else {
            pendingVpnAction = action
            vpnPermissionLauncher.launch(consentIntent)
        }
    }

    fun checkIp() {
        tvIpResult.text = getString(R.string.vpn_lib_diagnostics_ip_checking)
        IpCheckerHelper(requireContext()).checkIp { ip, error ->
            if (view == null) return@checkIp
            tvIpResult.text = if (ip != null) {
                getString(R.string.vpn_lib_diagnostics_ip_result, ip)
            } else {
                getString(R.string.vpn_lib_diagnostics_ip_failed, error)
            }
        }
    }

    fun checkProtocols() {
        // The application context is used so the address lambda does not hold on to the activity.
        val context = requireContext().applicationContext
        // Stops an earlier run and drops its lines, so a second tap starts from an empty list.
        protocolChecker?.cancel()
        protocolLines.clear()
        val checker = VpnProtocolChecker { protocol -> DiagnosticsSettings.probeAddress(context, protocol) }
        // detailed is null while CHECKING, so a line first reads CHECKING, then OK (REACHABLE) or
        // FAILED (TIMEOUT) once the probe ends.
        checker.statusListener = VpnProtocolChecker.StatusListener { protocol, status, _, detailed ->
            protocolLines[protocol] = getString(
                R.string.vpn_lib_diagnostics_protocol_line,
                protocol.name,
                if (detailed == null) status.name else status.name + " (" + detailed.name + ")"
            )
            showProtocolLines(null)
        }
        protocolChecker = checker
        // Passing true keeps checking after a failure, so the summary counts the passed protocols
        // out of all of them, giving 3 and 5 when three of five connect.
        checker.start(true) { passed, _ ->
            showProtocolLines(getString(R.string.vpn_lib_diagnostics_protocols_done, passed.size, Protocol.values().size))
        }
    }

    private fun showProtocolLines(summary: String?) {
        // Status callbacks can arrive after the view is gone, and nothing is drawn then.
        if (view == null) return
        val lines = protocolLines.values.toMutableList()
        if (summary != null) lines.add(summary)
        tvProtocolResult.text = lines.joinToString("\n")
    }
}
