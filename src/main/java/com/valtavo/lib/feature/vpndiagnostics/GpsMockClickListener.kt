/*
 * Handles taps on the GPS mock screen. Each listener instance is bound to one button by its kind
 * and reads and writes the fragment's views and fields directly. The start path first saves the
 * raw inputs to the gps_mock_prefs preferences. It then checks permission, location services,
 * coordinates and duration in that order, and registers a test location provider. Finally it sets
 * the fragment's mockProviders, mockLat, mockLng, stopTimeMillis and tickRunnable and posts a
 * MockTickRunnable on the fragment's handler.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.View
import com.valtavo.lib.R

/**
 * Dispatches the GPS-mock buttons by [kind]: 0 = "Open in maps",
 * 1 = validate the input and start the mock, 2 = "Show full guide",
 * 3 = "Developer options", otherwise the instruction show/hide toggle.
 */
class GpsMockClickListener(
    val fragment: GpsMockFragment,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        with(fragment) {
            when (kind) {
                // Open in maps
                0 -> {
                    // Empty or unparsable fields fall back to fixed coordinates, so the map always
                    // opens at some point instead of failing.
                    val lat = etLat.text.toString().trim().toDoubleOrNull() ?: 50.4501
                    val lng = etLng.text.toString().trim().toDoubleOrNull() ?: 30.5234
                    val label = getString(R.string.vpn_lib_gps_mock_pin_label)
                    // The q part puts a labelled pin at the same point. The label is URI-encoded
                    // so that spaces or parentheses in the string cannot break the query. Example:
                    // lat 10.0 and lng 20.0 give geo:10.0,20.0?q=10.0,20.0(label).
                    val uri = Uri.parse("geo:$lat,$lng?q=$lat,$lng(${Uri.encode(label)})")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // No installed app handles geo URIs, so a message is shown instead of a
                        // crash.
                        showMessage(
                            requireActivity(),
                            R.string.vpn_lib_gps_mock_open_map_unavailable
                        )
                    }
                }
                // Start mock
                1 -> {
                    // Save all fields
                    requireContext().getSharedPreferences("gps_mock_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putString("lat", etLat.text?.trim()?.toString().orEmpty())
                        .putString("lng", etLng.text?.trim()?.toString().orEmpty())
                        .putInt("duration", etDuration.text.toString().trim().toIntOrNull() ?: 60)
                        .putBoolean("realistic", checkboxRealistic.isChecked)
                        .apply()
                    // The inputs were saved before any check, so rejected values are still kept; a
                    // duration that is not an integer is stored as 60. Without permission, the
                    // request is launched and this tap ends without starting; the result arrives
                    // through permissionLauncher's callback.
                    if (!hasLocationPermission()) {
                        permissionLauncher.launch(
                            arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                            )
                        )
                        showMessage(requireActivity(), R.string.vpn_lib_gps_mock_need_permission)
                        return
                    }
                    if (!isLocationEnabled()) {
                        // The status view keeps the reason visible after the message disappears.
                        tvStatus.text = getString(R.string.vpn_lib_gps_mock_gps_off_title)
                        showMessage(requireActivity(), R.string.vpn_lib_gps_mock_gps_off_title)
                        return
                    }
                    val lat = etLat.text.toString().trim().toDoubleOrNull()
                    val lng = etLng.text.toString().trim().toDoubleOrNull()
                    // Rejects unparsable and out-of-range values. The bounds are inclusive: 90.0
                    // and -180.0 pass, 90.1 fails.
                    if (lat == null || lng == null || lat !in -90.0..90.0 || lng !in -180.0..180.0) {
                        showMessage(requireActivity(), R.string.vpn_lib_gps_mock_invalid_coords)
                        return
                    }
                    val durationSec = etDuration.text.toString().trim().toIntOrNull()
                    // Accepts 1 to 86400 seconds, that is, up to one day.
                    if (durationSec == null || durationSec < 1 || durationSec > 86400) {
                        showMessage(requireActivity(), R.string.vpn_lib_gps_mock_invalid_duration)
                        return
                    }
                    // A null LocationManager ends the tap with the start-failed message.
                    val locationManager =
                        requireContext().getSystemService(LocationManager::class.java) ?: run {
                            showMessage(requireActivity(), R.string.vpn_lib_gps_mock_start_failed)
                            return
                        }
                    // Mocking starts on the first provider that can be enabled as a test provider
                    mockProviders.clear()
                    for (provider in listOf("gps", "network", "vpn_lib_mock")) {
                        try {
                            try {
                                // An IllegalArgumentException from addTestProvider is ignored so
                                // that enabling still proceeds, for example when the provider
                                // already exists. Any other failure, including one from
                                // setTestProviderEnabled, moves on to the next provider.
                                locationManager.addTestProvider(
                                    provider, false, false, false, false, false, true, true, 1, 1
                                )
                            } catch (e: IllegalArgumentException) {
                            }
                            locationManager.setTestProviderEnabled(provider, true)
                        } catch (e: Exception) {
                            Log.e("GpsMockFragment", "enableTestProviderLikeNavigationSample($provider)", e)
                            continue
                        }
                        mockProviders.add(provider)
                        mockLat = lat
                        mockLng = lng
                        // The deadline uses elapsedRealtime, so wall-clock changes do not move it,
                        // and the multiplication is done in Long. Example: 60 s at elapsedRealtime
                        // 5000 gives 65000.
                        stopTimeMillis = SystemClock.elapsedRealtime() + durationSec * 1000L
                        // A tick runnable from an earlier start that is still queued on the
                        // handler is removed before the new one is posted.
                        tickRunnable?.let { handler.removeCallbacks(it) }
                        tickRunnable = MockTickRunnable(fragment, locationManager)
                        btnStart.isEnabled = false
                        btnStop.isEnabled = true
                        val coordsDisplay = getString(R.string.vpn_lib_gps_mock_coords_format, mockLat, mockLng)
                        tvStatus.text = getString(
                            R.string.vpn_lib_gps_mock_status_active_with_duration,
                            coordsDisplay,
                            durationSec
                        )
                        handler.post(tickRunnable!!)
                        // Returning here means only the first provider that could be enabled is
                        // used, and mockProviders holds just that one.
                        return
                    }
                    // Reached only when all three providers failed.
                    Log.e("GpsMockFragment", "ensureMockProviders: none registered")
                    showMessage(requireActivity(), R.string.vpn_lib_gps_mock_start_failed)
                }
                // Show full guide
                2 -> showInfo(R.string.vpn_lib_gps_mock_guide)
                // Developer options
                3 -> {
                    // Falls back to the general settings screen when developer settings cannot be
                    // opened; a failure there is ignored.
                    val devIntent = Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
                    try {
                        startActivity(devIntent)
                    } catch (e: ActivityNotFoundException) {
                        try {
                            startActivity(Intent(Settings.ACTION_SETTINGS))
                        } catch (e1: Exception) { }
                    }
                }
                // Instructions dropdown
                else -> {
                    // The view and the button label are both derived from the flipped flag, so
                    // they stay in step.
                    instructionsVisible = !instructionsVisible
                    tvInstructions.visibility =
                        if (instructionsVisible) View.VISIBLE else View.GONE
                    btnInstructions.text = getString(
                        if (instructionsVisible) R.string.vpn_lib_gps_mock_instructions_hide
                        else R.string.vpn_lib_gps_mock_instructions_toggle
                    )
                }
            }
        }
    }
}
