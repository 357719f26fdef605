package app.compat;

import android.content.pm.PackageManager;
import android.icu.text.DateFormat;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class ApiCompat {

    /**
     * Wraps the raw flag in the typed flags object the long-based PackageManager overloads
     * require.
     */
    public static PackageManager.PackageInfoFlags getPackageInfoFlags128() {
        // 128 is GET_META_DATA
        return PackageManager.PackageInfoFlags.of(128L);
    }

    public static PackageManager.ResolveInfoFlags getResolveInfoFlagsNone() {
        return PackageManager.ResolveInfoFlags.of(0L);
    }

    public static int getHourCycle11() {
        // These return enum ordinals, so the numbers follow HourCycle's constant order, not any
        // platform int constant.
        return DateFormat.HourCycle.HOUR_CYCLE_11.ordinal();
    }

    public static int getHourCycle12() {
        return DateFormat.HourCycle.HOUR_CYCLE_12.ordinal();
    }

    public static int getHourCycle23() {
        return DateFormat.HourCycle.HOUR_CYCLE_23.ordinal();
    }

    public static int getHourCycle24() {
        return DateFormat.HourCycle.HOUR_CYCLE_24.ordinal();
    }

    public static OnBackInvokedCallback asBackCallback(Object obj) {
        return (OnBackInvokedCallback) obj;
    }

    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher,
            androidx.appcompat.app.c_2 callback) {
        // At the overlay priority this callback is offered the back event before default-priority
        // callbacks.
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
    }
}
