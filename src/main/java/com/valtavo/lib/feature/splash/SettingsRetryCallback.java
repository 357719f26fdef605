package com.valtavo.lib.feature.splash;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Reloads the settings of the splash screen {@link #activity}: when the user asks to try again
 * (run) and when a network becomes available after the settings could not be loaded
 * (onAvailable). Each reload is posted to the activity's handler as a SplashRetryRunnable.
 */
public final class SettingsRetryCallback extends ConnectivityManager.NetworkCallback implements Runnable {
    public final SplashActivity activity;

    public SettingsRetryCallback(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override
    public void run() {
        activity.handler.post(new SplashRetryRunnable(this, 0));
    }

    @Override
    public void onAvailable(Network network) {
        activity.handler.post(new SplashRetryRunnable(this, 1));
    }
}
