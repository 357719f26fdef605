package com.valtavo.lib.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.valtavo.lib.feature.splash.SplashActivity;
import com.valtavo.lib.feature.vpndiagnostics.DispatchRunnable;

/** Restarts the app from the splash screen (vpndiagnostics DispatchRunnable kind 8). */
public class ReserveHelper {
    public final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ReserveHelper(Activity activity) {
        this.activity = activity;
    }

    /** Opens SplashActivity in a fresh task, finishes this activity and ends the process. */
    public void restartApp() {
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        handler.post(new DispatchRunnable(8, this, intent));
    }
}
