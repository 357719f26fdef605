/*
 * Simulates the device location through LocationManager test providers. onCreateView binds the
 * views, refills the inputs from gps_mock_prefs, and gives five buttons to GpsMockClickListener.
 * Stop calls stopMock directly. A running mock lives in shared fields: mockProviders holds the
 * registered test providers, mockLat and mockLng the position, stopTimeMillis the end time, and
 * tickRunnable the one tick allowed to run on the main-thread handler. MockTickRunnable reads
 * these fields every second and calls stopMock when time is up. stopMock, which onDestroyView also
 * runs, empties them again.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.view.ViewCompat
import com.valtavo.lib.R
import com.valtavo.lib.feature.base.BaseFragment

/**
 * Mocks the device location: the typed coordinates are pushed through a test provider once a
 * second ([MockTickRunnable]) for the typed duration. The buttons are handled by
 * [GpsMockClickListener], the permission result by [ResultCallbackAdapter].
 */
class GpsMockFragment : BaseFragment() {
    lateinit var etLat: EditText
    lateinit var etLng: EditText
    lateinit var etDuration: EditText
    lateinit var checkboxRealistic: CheckBox
    lateinit var tvStatus: TextView
    lateinit var tvCurrent: TextView
    lateinit var tvInstructions: View
    lateinit var btnStart: View
    lateinit var btnStop: View
    lateinit var btnInstructions: TextView

    var instructionsVisible = false
    /**
     * Test providers added for the current run. stopMock counts a non-empty list as "running",
     * then clears it after removing each provider.
     */
    val mockProviders: MutableList<String> = mutableListOf()
    var mockLat = 0.0
    var mockLng = 0.0
    /**
     * MockTickRunnable compares this with SystemClock.elapsedRealtime, so it must be set on that
     * clock and not on wall-clock time.
     */
    var stopTimeMillis = 0L
    /**
     * MockTickRunnable returns without reposting when it is not this exact reference, so setting
     * this to null stops even a tick that is already queued.
     */
    var tickRunnable: Runnable? = null
    /**
     * Main-looper handler, so ticks may touch the views directly.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Registered in a field initializer, because registerForActivityResult must be called before
     * the fragment is created. The cast lets the shared adapter class serve as the typed callback.
     */
    @Suppress("UNCHECKED_CAST")
    val permissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        ResultCallbackAdapter(this, 0) as ActivityResultCallback<Map<String, Boolean>>
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_gps_mock, container, false)
        etLat = ViewCompat.requireViewById(root, R.id.gps_mock_lat)
        etLng = ViewCompat.requireViewById(root, R.id.gps_mock_lng)
        etDuration = ViewCompat.requireViewById(root, R.id.gps_mock_duration)
        checkboxRealistic = ViewCompat.requireViewById(root, R.id.gps_mock_realistic)
        tvStatus = ViewCompat.requireViewById(root, R.id.gps_mock_status)
        tvCurrent = ViewCompat.requireViewById(root, R.id.gps_mock_current)
        tvInstructions = ViewCompat.requireViewById(root, R.id.gps_mock_instructions)
        btnStart = ViewCompat.requireViewById(root, R.id.gps_mock_start)
        btnStop = ViewCompat.requireViewById(root, R.id.gps_mock_stop)
        btnInstructions = ViewCompat.requireViewById(root, R.id.gps_mock_instructions_toggle)

        // Restores the saved inputs. When nothing is stored the coordinates are empty, the
        // duration is 60 and realism is unchecked.
        val prefs = requireContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        etLat.setText(prefs.getString("lat", ""))
        etLng.setText(prefs.getString("lng", ""))
        etDuration.setText(prefs.getInt("duration", 60).toString())
        checkboxRealistic.isChecked = prefs.getBoolean("realistic", false)

        // One listener class serves five buttons. The number passed with each is the only thing
        // that tells them apart, so it must stay paired with its view.
        ViewCompat.requireViewById<View>(root, R.id.gps_mock_open_map).setOnClickListener(GpsMockClickListener(this, 0))
        btnStart.setOnClickListener(GpsMockClickListener(this, 1))
        ViewCompat.requireViewById<View>(root, R.id.gps_mock_guide).setOnClickListener(GpsMockClickListener(this, 2))
        ViewCompat.requireViewById<View>(root, R.id.gps_mock_dev_options).setOnClickListener(GpsMockClickListener(this, 3))
        btnInstructions.setOnClickListener(GpsMockClickListener(this, 4))
        btnStop.setOnClickListener { stopMock() }
        return root
    }

    /**
     * Stops the mock before the view is torn down, so no later tick keeps setting locations.
     */
    override fun onDestroyView() {
        stopMock()
        super.onDestroyView()
    }

    /**
     * True only when both fine and coarse location are granted. Either one alone gives false.
     */
    fun hasLocationPermission(): Boolean {
        val context = requireContext()
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * False when there is no LocationManager service. Otherwise it reports whether location is
     * switched on system-wide.
     */
    fun isLocationEnabled(): Boolean {
        val locationManager = requireContext().getSystemService(LocationManager::class.java) ?: return false
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }

    /** Both location permissions were granted: shows the last known position. */
    fun onPermissionGranted() {
        showCurrentLocation()
    }

    fun showCurrentLocation() {
        val locationManager = requireContext().getSystemService(LocationManager::class.java)
        var location: android.location.Location? = null
        // Tries GPS first, then network, and keeps the first non-null fix. An exception from a
        // provider counts as no fix. Without both permissions no provider is asked, and the text
        // shows "unknown".
        if (locationManager != null && hasLocationPermission()) {
            for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
                location = try {
                    locationManager.getLastKnownLocation(provider)
                } catch (e: Exception) {
                    null
                }
                if (location != null) break
            }
        }
        // The coordinates are formatted first, then nested into the current-position text.
        tvCurrent.text = if (location == null) {
            getString(R.string.vpn_lib_gps_mock_current_unknown)
        } else {
            getString(
                R.string.vpn_lib_gps_mock_current_format,
                getString(R.string.vpn_lib_gps_mock_coords_format, location.latitude, location.longitude)
            )
        }
    }

    /**
     * Plain dialog whose only OK button just dismisses it. The message is a string resource id.
     */
    fun showInfo(@StringRes message: Int) {
        AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /** Ends the mock: no more ticks, test providers removed, Start enabled again. */
    fun stopMock() {
        // Removing the callback alone is not enough while a tick is running. Nulling tickRunnable
        // makes that tick return at its identity check instead of reposting.
        tickRunnable?.let { handler.removeCallbacks(it) }
        tickRunnable = null
        // Uses context rather than requireContext so stopMock can run after detach. In that case
        // no provider calls are made, but the list is still cleared below.
        val locationManager = context?.getSystemService(LocationManager::class.java)
        if (locationManager != null) {
            for (provider in mockProviders) {
                // Each provider is disabled and then removed. A failure is logged and the loop
                // goes on to the next provider.
                try {
                    locationManager.setTestProviderEnabled(provider, false)
                    locationManager.removeTestProvider(provider)
                } catch (e: Exception) {
                    Log.e(TAG, "removeTestProvider($provider)", e)
                }
            }
        }
        // Read before clearing, so only a stop that ends an active mock writes the "stopped"
        // status. Pressing Stop while idle leaves the text as it was.
        val wasRunning = mockProviders.isNotEmpty()
        mockProviders.clear()
        // The views are touched only while they exist, because MockTickRunnable and onDestroyView
        // also call stopMock.
        if (view != null) {
            btnStart.isEnabled = true
            btnStop.isEnabled = false
            if (wasRunning) tvStatus.text = getString(R.string.vpn_lib_gps_mock_status_stopped)
        }
    }

    companion object {
        /**
         * Store of the saved inputs. TAG is also used by MockTickRunnable's logs.
         */
        const val PREFS = "gps_mock_prefs"
        const val TAG = "GpsMockFragment"
    }
}
