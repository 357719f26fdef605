package com.valtavo.lib.feature.vpndiagnostics

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL

/**
 * Finds the device's public IP: the endpoints (plain-text IP echo URLs, a setting, see
 * [DiagnosticsSettings.KEY_IP_ENDPOINTS]) are tried in order on a worker thread
 * (app.task.DispatchRunnable case 28); the answer is delivered on the main thread.
 */
class IpCheckerHelper(context: Context) {
    fun interface IpCheckCallback {
        fun onResult(ip: String?, error: String?)
    }

    val handler = Handler(Looper.getMainLooper())

    init {
        endpoints = DiagnosticsSettings.ipEndpoints(context)
    }

    fun checkIp(callback: IpCheckCallback) {
        Thread(app.task.DispatchRunnable(28, this, callback), "IpCheckerHelper").start()
    }

    /**
     * One blocking GET of [endpoint]. Returns the IP it answered, or null when the answer is
     * not an IP address; network errors are thrown as IOException.
     */
    @Throws(IOException::class)
    fun fetchIp(endpoint: String): String? {
        val connection = URL(endpoint).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.requestMethod = "GET"
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
            val body = connection.inputStream.bufferedReader().use { it.readText() }.trim()
            return if (isIpAddress(body)) body else null
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        const val TIMEOUT_MS = 5000

        /** The endpoints the current check tries, in order. */
        @JvmStatic
        var endpoints: List<String> = DiagnosticsSettings.DEFAULT_IP_ENDPOINTS

        private val IPV4 = Regex("""\d{1,3}(\.\d{1,3}){3}""")
        private val IPV6 = Regex("""[0-9a-fA-F:]{2,39}""")

        @JvmStatic
        fun isIpAddress(text: String): Boolean {
            if (!IPV4.matches(text) && !(text.contains(':') && IPV6.matches(text))) return false
            return try {
                InetAddress.getByName(text)
                true
            } catch (e: Exception) {
                false
            }
        }
    }
}
