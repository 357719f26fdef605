package com.valtavo.lib.feature.vpndiagnostics

import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.util.Log
import com.valtavo.lib.R
import kotlin.random.Random

/**
 * One tick of the GPS mock: pushes the mock position to every test provider and posts itself
 * again a second later, until the mock's stop time; then it ends the mock.
 */
class MockTickRunnable(
    val fragment: GpsMockFragment,
    val locationManager: LocationManager
) : Runnable {
    override fun run() {
        if (fragment.tickRunnable !== this) return
        if (SystemClock.elapsedRealtime() >= fragment.stopTimeMillis) {
            fragment.stopMock()
            return
        }
        var lat = fragment.mockLat
        var lng = fragment.mockLng
        if (fragment.checkboxRealistic.isChecked) {
            // about +-2 m of jitter, as a real fix would wander
            lat += (Random.nextDouble() - 0.5) * 0.00004
            lng += (Random.nextDouble() - 0.5) * 0.00004
        }
        for (provider in fragment.mockProviders) {
            val location = Location(provider)
            location.latitude = lat
            location.longitude = lng
            location.altitude = 0.0
            location.accuracy = 3f
            location.time = System.currentTimeMillis()
            location.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            try {
                locationManager.setTestProviderLocation(provider, location)
            } catch (e: Exception) {
                Log.e(GpsMockFragment.TAG, "setTestProviderLocation($provider)", e)
            }
        }
        if (fragment.view != null) {
            fragment.tvCurrent.text = fragment.getString(
                R.string.vpn_lib_gps_mock_current_format,
                fragment.getString(R.string.vpn_lib_gps_mock_coords_format, lat, lng)
            )
        }
        fragment.handler.postDelayed(this, TICK_MS)
    }

    companion object {
        const val TICK_MS = 1000L
    }
}
