package com.valtavo.lib

import android.content.SharedPreferences

/** Stores a long value and applies the change asynchronously. */
fun SharedPreferences.putLongAndApply(key: String, value: Long) {
    edit().putLong(key, value).apply()
}
