package com.valtavo.lib.feature.vpndiagnostics

import com.valtavo.lib.troubleshooting.ConnectionDiagnosticManager

/**
 * A delayed step of the connection diagnostics. Kind 0 (posted 500 ms after the checks start):
 * shows the progress only if the checks are still running, so a quick run shows none.
 */
class PostDelayedTask(
    val manager: ConnectionDiagnosticManager,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> if (manager.isRunning()) manager.showProgress()
        }
    }
}
