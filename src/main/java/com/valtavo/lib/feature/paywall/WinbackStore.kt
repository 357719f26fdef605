package com.valtavo.lib.feature.paywall

import android.content.Context
import android.content.SharedPreferences

/**
 * Where the win-back offer keeps its marks: `winbackStartedAt` (first time it was armed) and
 * `winbackUsedAt` (when the user took it).
 */
class WinbackStore(context: Context) {

    val prefs: SharedPreferences = context.getSharedPreferences("paywall_winback", Context.MODE_PRIVATE)

    fun now(): Long = System.currentTimeMillis()
}
