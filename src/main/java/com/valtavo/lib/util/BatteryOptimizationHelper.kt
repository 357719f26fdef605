package com.valtavo.lib.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

/** Asks the system to exempt the app from battery optimisation. */
class BatteryOptimizationHelper {
    companion object {
        /** Opens the system request unless the app is already exempt. */
        @SuppressLint("BatteryLife")
        fun requestDisableOptimization(activity: Activity) {
            val powerManager = activity.getSystemService(Activity.POWER_SERVICE) as PowerManager
            if (powerManager.isIgnoringBatteryOptimizations(activity.packageName)) return
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            intent.data = Uri.parse("package:" + activity.packageName)
            activity.startActivity(intent)
        }
    }
}
