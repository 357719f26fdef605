package com.valtavo.lib.feature.vpndiagnostics

import android.os.Handler
import android.os.Looper
import com.valtavo.lib.util.Protocol
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException

/**
 * Checks the protocols one after another. Each check reports CHECKING, then OK or FAILED, to
 * [statusListener]; the next check starts a second after OK or FAILED ([ProtocolCheckCallback]).
 * A check probes the protocol's address ([addressOf], "host:port") with a TCP connect.
 */
class VpnProtocolChecker(private val addressOf: (Protocol) -> String?) {
    enum class ProtocolCheckStatus { CHECKING, OK, FAILED }

    /** Why a check ended as it did. */
    enum class DetailedStatus { REACHABLE, NO_ADDRESS, TIMEOUT, UNREACHABLE }

    fun interface StatusListener {
        fun onStatus(protocol: Protocol, status: ProtocolCheckStatus, routeChoice: String?, detailed: DetailedStatus?)
    }

    fun interface OnAllChecked {
        fun onAllChecked(passedProtocols: List<Protocol>, errorType: DetailedStatus?)
    }

    var statusListener: StatusListener? = null
    val handler = Handler(Looper.getMainLooper())
    private val pending = ArrayDeque<Protocol>()
    private var lastFailure: DetailedStatus? = null

    /** Checks every protocol, in [Protocol] order. */
    fun start(continueOnFailedChecks: Boolean, onAllChecked: OnAllChecked) {
        pending.clear()
        pending.addAll(Protocol.values())
        lastFailure = null
        checkProtocols(0, onAllChecked, continueOnFailedChecks, mutableListOf(), null)
    }

    fun cancel() {
        pending.clear()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Checks the next pending protocol. When none is left, or a check failed and
     * [continueOnFailedChecks] is off, it reports the protocols that passed.
     */
    fun checkProtocols(
        attempt: Int,
        onAllChecked: OnAllChecked,
        continueOnFailedChecks: Boolean,
        passedProtocols: MutableList<Protocol>,
        currentErrorType: DetailedStatus?
    ) {
        val errorType = lastFailure ?: currentErrorType
        val next = if (errorType != null && !continueOnFailedChecks) null else pending.removeFirstOrNull()
        if (next == null) {
            pending.clear()
            onAllChecked.onAllChecked(passedProtocols, errorType)
            return
        }
        val config = DiagnosticsProgressCheckConfig(onAllChecked, continueOnFailedChecks, passedProtocols, errorType)
        checkProtocol(next, ProtocolCheckCallback(next, this, attempt, config), passedProtocols)
    }

    private fun checkProtocol(
        protocol: Protocol,
        callback: (ProtocolCheckStatus, String?, DetailedStatus?) -> Unit,
        passedProtocols: MutableList<Protocol>
    ) {
        val address = addressOf(protocol)
        callback(ProtocolCheckStatus.CHECKING, address, null)
        Thread({
            val detailed = probe(address)
            handler.post {
                if (detailed == DetailedStatus.REACHABLE) {
                    passedProtocols.add(protocol)
                    callback(ProtocolCheckStatus.OK, address, detailed)
                } else {
                    lastFailure = detailed
                    callback(ProtocolCheckStatus.FAILED, address, detailed)
                }
            }
        }, "VpnProtocolChecker").start()
    }

    private fun probe(address: String?): DetailedStatus {
        val separator = address?.lastIndexOf(':') ?: -1
        if (address == null || separator <= 0) return DetailedStatus.NO_ADDRESS
        val port = address.substring(separator + 1).toIntOrNull() ?: return DetailedStatus.NO_ADDRESS
        return try {
            Socket().use { it.connect(InetSocketAddress(address.substring(0, separator), port), TIMEOUT_MS) }
            DetailedStatus.REACHABLE
        } catch (e: SocketTimeoutException) {
            DetailedStatus.TIMEOUT
        } catch (e: Exception) {
            DetailedStatus.UNREACHABLE
        }
    }

    companion object {
        const val TIMEOUT_MS = 3000
    }
}
