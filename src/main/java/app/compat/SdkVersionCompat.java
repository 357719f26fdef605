package app.compat;

import android.app.ActivityManager;
import android.graphics.Insets;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.view.WindowInsets;

import java.util.List;

public abstract class SdkVersionCompat {

    /**
     * Extension versions count separately per platform release; getExtensionVersion itself needs
     * API 30 or later.
     */
    public static int getSdkExtension1000000Version() {
        return SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES);
    }

    public static int getSdkExtension30Version() {
        return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R);
    }

    public static int getSdkExtension31Version() {
        return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S);
    }

    public static int getSdkExtension33Version() {
        return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.TIRAMISU);
    }

    public static int getSdkExtension34Version() {
        return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.UPSIDE_DOWN_CAKE);
    }

    public static Insets getInsetsType128(WindowInsets insets) {
        // display cutout
        return insets.getInsets(128);
    }

    public static Insets getInsetsType647(WindowInsets insets) {
        // status, navigation and caption bars, display cutout and system overlays
        return insets.getInsets(647);
    }

    /**
     * Pid 0 matches every process with the name, and at most one record, the most recent, comes
     * back; the list may be empty.
     */
    public static List getLastProcessExitReason(ActivityManager activityManager, String processName) {
        return activityManager.getHistoricalProcessExitReasons(processName, 0, 1);
    }

    public static List getHistoricalProcessExitReasons(
            ActivityManager activityManager,
            String processName,
            int maxReasons
    ) {
        // A maxReasons of 0 returns every stored record.
        return activityManager.getHistoricalProcessExitReasons(processName, 0, maxReasons);
    }

    public static void doNothing() {}
}
