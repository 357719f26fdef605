/*
 * Acts as the per-protocol result callback of VpnProtocolChecker. Every status is passed on to the
 * checker's listener when one is set. Only OK and FAILED re-enter checkProtocols with this
 * callback's stored attempt and config, so each check starts only after the previous one has
 * finished.
 */
package com.valtavo.lib.feature.vpndiagnostics

import com.valtavo.lib.util.Protocol

/** Forwards one protocol's check status to the listener; on OK or FAILED schedules the next check after a delay. */
class ProtocolCheckCallback(
    val protocol: Protocol,
    val checker: VpnProtocolChecker,
    val attempt: Int,
    val config: DiagnosticsProgressCheckConfig
) : Function3<VpnProtocolChecker.ProtocolCheckStatus, String?, VpnProtocolChecker.DetailedStatus?, Unit> {

    override fun invoke(
        status: VpnProtocolChecker.ProtocolCheckStatus,
        routeChoice: String?,
        detailedStatus: VpnProtocolChecker.DetailedStatus?
    ) {
        val listener = checker.statusListener
        listener?.onStatus(protocol, status, routeChoice, detailedStatus)
        // The next round is posted on the checker's handler 1000 ms later and reuses the same
        // attempt and config values. Any other status only reports.
        val delayedContinue: () -> Unit = {
            checker.handler.postDelayed({
                checker.checkProtocols(
                    attempt,
                    config.onAllChecked,
                    config.continueOnFailedChecks,
                    config.passedProtocols,
                    config.currentErrorType
                )
            }, CONTINUATION_DELAY_MS)
        }
        when (status) {
            VpnProtocolChecker.ProtocolCheckStatus.OK,
            VpnProtocolChecker.ProtocolCheckStatus.FAILED -> delayedContinue()
            else -> {}
        }
    }

    private companion object {
        const val CONTINUATION_DELAY_MS: Long = 1000L
    }
}
