package com.valtavo.lib.feature.vpndiagnostics

/**
 * The speed test's callback for server [index] of [servers]: a result is shown, an error moves
 * the test on to the next server, and after the last server the error is shown.
 */
class TryNextServerCallback(
    val fragment: SpeedTestFragment,
    val servers: List<SpeedTestServerFetcher.SpeedTestServer>,
    val index: Int
) : SpeedTestHelper.SpeedTestCallback {
    override fun onResult(mbps: Double) {
        fragment.showResult(mbps)
    }

    override fun onError(message: String) {
        if (index + 1 < servers.size) {
            fragment.testServer(servers, index + 1)
        } else {
            fragment.showError(message)
        }
    }
}
