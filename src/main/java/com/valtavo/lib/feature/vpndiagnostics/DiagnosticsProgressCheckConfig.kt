package com.valtavo.lib.feature.vpndiagnostics

import com.valtavo.lib.util.Protocol

/** The trailing arguments of [VpnProtocolChecker.checkProtocols], carried from one check to the next. */
class DiagnosticsProgressCheckConfig(
    val onAllChecked: VpnProtocolChecker.OnAllChecked,
    val continueOnFailedChecks: Boolean,
    val passedProtocols: MutableList<Protocol>,
    val currentErrorType: VpnProtocolChecker.DetailedStatus?
)
