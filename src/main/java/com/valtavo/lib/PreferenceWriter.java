package com.valtavo.lib;

import android.content.SharedPreferences;

/**
 * Writes single preference values.
 */
public final class PreferenceWriter {
    private PreferenceWriter() {
    }

    public static void putBoolean(SharedPreferences preferences, String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
