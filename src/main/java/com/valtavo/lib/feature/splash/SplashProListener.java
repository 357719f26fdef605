/*
 * Receives billing pro-state changes and hands the pro flag, purchase triple and error to
 * ProResultRunnable through runOnUiThread, so the activity state is changed on the UI thread.
 */
package com.valtavo.lib.feature.splash;

import com.services.BillingClientHelper;

import kotlin.Triple;

public final class SplashProListener implements BillingClientHelper.ProListener {
    public final SplashActivity activity;

    public SplashProListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProStateChanged(boolean z, Triple triple, Throwable th) {
        SplashActivity splashActivity = activity;
        splashActivity.runOnUiThread(new ProResultRunnable(splashActivity, triple, th, z));
    }
}
