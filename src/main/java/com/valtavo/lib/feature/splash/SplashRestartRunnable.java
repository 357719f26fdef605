/*
 * Kind selects one of two jobs on the splash activity. Kind 0 treats the payload as an Intent: it
 * starts it, finishes the activity and ends the process with exit code 0. Any other kind treats
 * the payload as a Runnable and runs it only when the activity is not paused and
 * App.notificationsEnabled is false.
 */
package com.valtavo.lib.feature.splash;

import android.content.Intent;

import com.valtavo.lib.App;

public final class SplashRestartRunnable implements Runnable {
    public final int kind;
    public final SplashActivity activity;
    public final Object payload;

    public SplashRestartRunnable(SplashActivity activity, Object obj, int i) {
        this.kind = i;
        this.activity = activity;
        this.payload = obj;
    }

    @Override
    public final void run() {
        Object obj = this.payload;
        SplashActivity splashActivity = this.activity;
        switch (this.kind) {
            case 0:
                Intent intent = (Intent) obj;
                splashActivity.startActivity(intent);
                splashActivity.finish();
                System.exit(0);
                return;
            default:
                Runnable runnable = (Runnable) obj;
                if (splashActivity.paused || App.notificationsEnabled) {
                    return;
                }
                runnable.run();
                return;
        }
    }
}
