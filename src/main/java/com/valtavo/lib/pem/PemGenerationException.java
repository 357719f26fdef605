package com.valtavo.lib.pem;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.valtavo.lib.App;
import com.valtavo.lib.SettingPreferences;

/**
 * Static helpers around the stored PEM (the integrity token the requests carry), despite the
 * name. Without a stored PEM the app falls back to the start servers and the next direct request
 * warms up first.
 */
public final class PemGenerationException {

    private PemGenerationException() {
    }

    /** True while no PEM is stored. */
    public static boolean needsFallback(Context context) {
        return new SettingPreferences(context, new Gson()).getPem().isEmpty();
    }

    public static boolean check(Context context) {
        return needsFallback(context);
    }

    /** Before a purchase or code screen: have the next request generate the PEM if none is stored. */
    public static void prepare(Activity activity) {
        if (needsFallback(activity)) {
            App.warmUpPending = true;
        }
    }
}
