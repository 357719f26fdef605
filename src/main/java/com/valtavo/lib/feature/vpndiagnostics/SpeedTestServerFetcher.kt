package com.valtavo.lib.feature.vpndiagnostics

import android.os.Handler
import android.os.Looper
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Fetches the speed-test server list from [serversUrl] (a setting, see
 * [DiagnosticsSettings.KEY_SPEEDTEST_SERVERS_URL]) on a worker thread; the result reaches the
 * callback on the main thread, nearest server first.
 */
class SpeedTestServerFetcher(private val serversUrl: String) {
    /** One server of the list. [distance] is in km; 0 when unknown. */
    class SpeedTestServer(
        var id: String? = null,
        var name: String? = null,
        var sponsor: String? = null,
        var country: String? = null,
        var host: String? = null,
        var url: String? = null,
        var distance: Int = 0
    )

    interface ServerFetchCallback {
        fun onServersFetched(servers: List<SpeedTestServer>)
        fun onError(message: String)
    }

    internal interface ServerListApi {
        @GET
        fun servers(@Url url: String): Call<List<SpeedTestServer>>
    }

    val handler = Handler(Looper.getMainLooper())

    fun fetchServers(callback: ServerFetchCallback) {
        Thread({
            try {
                val api = Retrofit.Builder()
                    .baseUrl(PLACEHOLDER_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ServerListApi::class.java)
                val response = api.servers(serversUrl).execute()
                val servers = response.body()
                if (!response.isSuccessful || servers == null) {
                    handler.post(DispatchRunnable(5, callback, response))
                } else {
                    handler.post(DispatchRunnable(6, callback, servers.sortedBy { if (it.distance > 0) it.distance else Int.MAX_VALUE }))
                }
            } catch (e: Exception) {
                handler.post(DispatchRunnable(7, callback, e))
            }
        }, "SpeedTestServerFetcher").start()
    }

    companion object {
        /** Retrofit needs a base URL; the list URL itself is absolute. */
        const val PLACEHOLDER_BASE_URL = "http://localhost/"
    }
}
