package com.valtavo.lib.feature.splash;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Reloads the settings of the splash screen {@link #a}: when the user asks to try again (run) and
 * when a network becomes available after the settings could not be loaded (onAvailable). Each
 * reload is posted to the activity's handler as a SplashRetryRunnable.
 */
public final class SplashActivity$3 extends ConnectivityManager.NetworkCallback implements Runnable {
    public final SplashActivity a;

    public SplashActivity$3(SplashActivity splashActivity) {
        this.a = splashActivity;
    }

    @Override
    public void run() {
        a.handler.post(new SplashRetryRunnable(this, 0));
    }

    @Override
    public void onAvailable(Network network) {
        a.handler.post(new SplashRetryRunnable(this, 1));
    }
}
