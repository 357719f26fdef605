package com.valtavo.lib.util;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

/**
 * The insets content must keep clear of: the system bars and the display cutout, plus the
 * keyboard when asked.
 */
public final class SafeInsets {
    private SafeInsets() {
    }

    public static Insets getSafeInsets(WindowInsetsCompat insets, boolean includeIme) {
        int types = WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout();
        if (includeIme) {
            types |= WindowInsetsCompat.Type.ime();
        }
        return insets.getInsets(types);
    }
}
