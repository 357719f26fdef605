/*
 * Runs a download speed test against a list of servers. startTest disables Start and asks
 * SpeedTestServerFetcher for the list at the URL from DiagnosticsSettings. testServer hands
 * SpeedTestHelper a TryNextServerCallback holding the server's index, so each failure moves on to
 * the next server. showResult and showError end a run, and they are the only places that enable
 * Start again.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.valtavo.lib.R
import com.valtavo.lib.feature.base.BaseFragment

/**
 * Speed test: fetches the server list, shows the chosen server and measures the download speed;
 * when a server fails the next one is tried ([TryNextServerCallback]).
 */
class SpeedTestFragment : BaseFragment() {
    lateinit var tvServerName: TextView
    lateinit var tvServerDistance: TextView
    lateinit var tvServerSponsor: TextView
    lateinit var tvResult: TextView
    lateinit var btnStart: View
    val handler = Handler(Looper.getMainLooper())
    private val speedTestHelper = SpeedTestHelper()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_speed_test, container, false)
        tvServerName = ViewCompat.requireViewById(root, R.id.speedtest_server_name)
        tvServerDistance = ViewCompat.requireViewById(root, R.id.speedtest_server_distance)
        tvServerSponsor = ViewCompat.requireViewById(root, R.id.speedtest_server_sponsor)
        tvResult = ViewCompat.requireViewById(root, R.id.speedtest_result)
        btnStart = ViewCompat.requireViewById(root, R.id.speedtest_start)
        btnStart.setOnClickListener { startTest() }
        return root
    }

    fun startTest() {
        // Start stays disabled until showResult or showError, so a second run cannot overlap the
        // first.
        btnStart.isEnabled = false
        tvResult.text = getString(R.string.vpn_lib_speedtest_fetching)
        val url = DiagnosticsSettings.speedTestServersUrl(requireContext())
        SpeedTestServerFetcher(url).fetchServers(object : SpeedTestServerFetcher.ServerFetchCallback {
            override fun onServersFetched(servers: List<SpeedTestServerFetcher.SpeedTestServer>) {
                // An empty list ends the run with an error. Otherwise testing begins at index 0.
                if (servers.isEmpty()) {
                    showError(getString(R.string.vpn_lib_speedtest_no_servers))
                } else {
                    testServer(servers, 0)
                }
            }

            override fun onError(message: String) {
                showError(message)
            }
        })
    }

    /** Shows server [index] and tests it. */
    fun testServer(servers: List<SpeedTestServerFetcher.SpeedTestServer>, index: Int) {
        // Callbacks can arrive after the view is gone. Returning here also ends the chain of
        // servers.
        if (view == null) return
        val server = servers[index]
        // Runs in place on the main thread, before the status text changes.
        DispatchRunnable(2, this, server).run()
        tvResult.text = getString(R.string.vpn_lib_speedtest_testing)
        val callback = TryNextServerCallback(this, servers, index)
        // runTest throws right away when the server has neither url nor host. The exception is
        // then posted through the handler with this server's callback instead of being handled
        // inline.
        try {
            speedTestHelper.runTest(server, callback)
        } catch (e: Exception) {
            handler.post(DispatchRunnable(1, callback, e))
        }
    }

    /**
     * Returns without touching the button when the view is gone.
     */
    fun showResult(mbps: Double) {
        if (view == null) return
        tvResult.text = getString(R.string.vpn_lib_speedtest_result, mbps)
        btnStart.isEnabled = true
    }

    fun showError(message: String) {
        if (view == null) return
        tvResult.text = getString(R.string.vpn_lib_speedtest_failed, message)
        btnStart.isEnabled = true
    }
}
