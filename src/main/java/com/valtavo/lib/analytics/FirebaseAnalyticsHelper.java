/*
 * Creates the FirebaseAnalytics instance on the first logged event and reuses it for every later
 * event.
 */
package com.valtavo.lib.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtavo.lib.App;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Logs analytics events through one shared FirebaseAnalytics instance.
 */
public final class FirebaseAnalyticsHelper {
    public static final AtomicReference<FirebaseAnalytics> analyticsRef = new AtomicReference<>();

    private FirebaseAnalyticsHelper() {
    }

    public static void logEvent(Bundle params, String name) {
        FirebaseAnalytics analytics = analyticsRef.get();
        if (analytics == null) {
            // compareAndSet stores only the first instance if two threads race here, and both then
            // read back the stored one.
            analyticsRef.compareAndSet(null, FirebaseAnalytics.getInstance(App.instance));
            analytics = analyticsRef.get();
        }
        analytics.logEvent(name, params);
    }
}
