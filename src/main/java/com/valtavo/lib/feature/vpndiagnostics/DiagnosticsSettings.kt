package com.valtavo.lib.feature.vpndiagnostics

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.valtavo.lib.SettingPreferences
import com.valtavo.lib.util.Protocol
import de.blinkt.openvpn.core.BuildConfig

/**
 * Settings of the diagnostics screens: the addresses they talk to. By default the IP check and the
 * speed test use the backend of the build config, and the protocol check the app's servers; these
 * keys point them elsewhere.
 */
object DiagnosticsSettings {
    const val PREFS = "vpn_diagnostics_prefs"

    /** Public-IP echo URLs, separated by commas or new lines, tried in order. */
    const val KEY_IP_ENDPOINTS = "ip_check_endpoints"

    /** URL of the speed-test server list (JSON array of servers). */
    const val KEY_SPEEDTEST_SERVERS_URL = "speedtest_servers_url"

    /** Prefix of the per-protocol probe address ("host:port"); the protocol's key follows. */
    const val KEY_PROBE_PREFIX = "protocol_probe_"

    /** The IP echo of the backend of the build config. */
    @JvmField
    val DEFAULT_IP_ENDPOINTS = listOf(BuildConfig.a + "ip")

    /** The speed-test server list of the backend of the build config. */
    @JvmField
    val DEFAULT_SPEEDTEST_SERVERS_URL = BuildConfig.a + "speedtest"

    /** The usual port of each protocol, probed on the protocol's server of the settings. */
    private val PORTS = mapOf(Protocol.OPENVPN to 1194, Protocol.SS to 8388, Protocol.WG to 51820)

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

    /** The stored probe address, else the protocol's server of the stored settings (fip) at its usual port. */
    @JvmStatic
    fun probeAddress(context: Context, protocol: Protocol): String? {
        prefs(context).getString(KEY_PROBE_PREFIX + protocol.key, null)?.let { return it }
        val settings = SettingPreferences(context, Gson()).settings ?: return null
        val server = when (protocol) {
            Protocol.SS -> settings.ssFip
            Protocol.WG -> settings.wgFip
            else -> settings.fip
        } ?: return null
        return server + ":" + PORTS[protocol]
    }
}
