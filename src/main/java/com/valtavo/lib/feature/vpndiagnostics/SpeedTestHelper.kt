/*
 * Measures download throughput from one speed-test server. runTest builds the download URL on the
 * caller's thread, so a server with no address fails before any thread starts. measure then runs
 * on a new thread, and the speed or the error message is posted to the main-thread handler.
 * measure reads 64 KiB chunks until the stream ends or MAX_TEST_MS passes, then turns bytes and
 * elapsed time into megabits per second.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.Ref

/**
 * Measures the download speed from one speed-test server: reads its download URL for at most
 * [MAX_TEST_MS] on a worker thread and reports Mbit/s on the main thread.
 */
class SpeedTestHelper {
    interface SpeedTestCallback {
        fun onResult(mbps: Double)
        fun onError(message: String)
    }

    val handler = Handler(Looper.getMainLooper())

    /** Starts the test; throws IllegalArgumentException at once when the server has no address. */
    fun runTest(server: SpeedTestServerFetcher.SpeedTestServer, callback: SpeedTestCallback) {
        val downloadUrl = downloadUrlOf(server)
        Thread({
            // Holds the message for the posted error. An exception without a message gets a fixed
            // text.
            val error = Ref.ObjectRef<String>()
            try {
                val mbps = measure(downloadUrl)
                handler.post { callback.onResult(mbps) }
            } catch (e: Exception) {
                error.element = e.message ?: "Speed test failed"
                handler.post(DispatchRunnable(3, callback, error))
            }
        }, "SpeedTestHelper").start()
    }

    private fun measure(downloadUrl: String): Double {
        val connection = URL(downloadUrl).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            // A non-200 answer is thrown as an IOException naming the code and URL, so it reaches
            // the callback as the error message.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("HTTP " + connection.responseCode + " from " + downloadUrl)
            }
            // Timing starts once the response code has arrived, so connecting is not counted in
            // the speed.
            val start = SystemClock.elapsedRealtime()
            var bytes = 0L
            val buffer = ByteArray(64 * 1024)
            // The time limit is checked before each read, so one slow read can push the total past
            // MAX_TEST_MS by up to the read timeout.
            connection.inputStream.use { input ->
                while (SystemClock.elapsedRealtime() - start < MAX_TEST_MS) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    bytes += read
                }
            }
            // Elapsed time is floored at 1 ms so the division never uses zero. Example: 12,500,000
            // bytes in 10,000 ms gives 100,000,000 bits / 10 s / 1,000,000 = 10.0 Mbit/s.
            val seconds = maxOf(SystemClock.elapsedRealtime() - start, 1L) / 1000.0
            return bytes * 8 / seconds / 1_000_000.0
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        const val TIMEOUT_MS = 10000
        const val MAX_TEST_MS = 10000L
        const val DOWNLOAD_SIZE = 25_000_000

        /** The server's download URL: its url's folder, else its host, with the download path. */
        @JvmStatic
        fun downloadUrlOf(server: SpeedTestServerFetcher.SpeedTestServer): String {
            val url = server.url
            val host = server.host
            return when {
                !url.isNullOrBlank() -> url.substring(0, url.lastIndexOf('/') + 1) + "download?size=" + DOWNLOAD_SIZE
                // The host fallback always uses plain http on the default port.
                !host.isNullOrBlank() -> "http://$host/download?size=$DOWNLOAD_SIZE"
                else -> throw IllegalArgumentException("Speed test server " + server.name + " has no address")
            }
        }
    }
}
