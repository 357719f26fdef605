package com.valtavo.lib.feature.vpndiagnostics

import android.content.Context
import android.content.SharedPreferences
import com.valtavo.lib.util.Protocol

/**
 * Settings of the diagnostics screens: the addresses they talk to. A run can point them elsewhere
 * (for example at the local backend stand-in) by writing these keys.
 */
object DiagnosticsSettings {
    const val PREFS = "vpn_diagnostics_prefs"

    /** Public-IP echo URLs, separated by commas or new lines, tried in order. */
    const val KEY_IP_ENDPOINTS = "ip_check_endpoints"

    /** URL of the speed-test server list (JSON array of servers). */
    const val KEY_SPEEDTEST_SERVERS_URL = "speedtest_servers_url"

    /** Prefix of the per-protocol probe address ("host:port"); the protocol's key follows. */
    const val KEY_PROBE_PREFIX = "protocol_probe_"

    @JvmField
    val DEFAULT_IP_ENDPOINTS = listOf(
        "https://api.ipify.org",
        "https://checkip.amazonaws.com",
        "https://icanhazip.com"
    )

    const val DEFAULT_SPEEDTEST_SERVERS_URL = "https://www.speedtest.net/api/js/servers?engine=js&limit=10"

    @JvmStatic
    fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun ipEndpoints(context: Context): List<String> {
        val stored = prefs(context).getString(KEY_IP_ENDPOINTS, null) ?: return DEFAULT_IP_ENDPOINTS
        return stored.split(',', '\n').map { it.trim() }.filter { it.isNotEmpty() }
    }

    @JvmStatic
    fun speedTestServersUrl(context: Context): String =
        prefs(context).getString(KEY_SPEEDTEST_SERVERS_URL, null) ?: DEFAULT_SPEEDTEST_SERVERS_URL

    @JvmStatic
    fun probeAddress(context: Context, protocol: Protocol): String? =
        prefs(context).getString(KEY_PROBE_PREFIX + protocol.key, null)
}
