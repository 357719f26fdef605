/*
 * Applies the outcome of a billing check on the UI thread after SplashProListener posts it. On the
 * success path it records the latest purchase, stores the subscription status and completes the
 * BILLING preparing step. On the error path it either completes BILLING or shows the pro error
 * dialog. The "key_pro_issue" preference lets a user whose stored status is 1 stay pro through one
 * billing failure. The next success clears that preference again. The activity's proErrorShown
 * flag keeps the dialog from being shown more than once.
 */
package com.valtavo.lib.feature.splash;

import com.valtavo.lib.App;
import com.valtavo.lib.dialog.ErrorProDialog;

import kotlin.Triple;

public final class ProResultRunnable implements Runnable {
    public final SplashActivity activity;
    public final Triple triple;
    public final Throwable error;
    public final boolean success;

    public ProResultRunnable(SplashActivity activity, Triple triple, Throwable error, boolean success) {
        this.activity = activity;
        this.triple = triple;
        this.error = error;
        this.success = success;
    }

    @Override
    public final void run() {
        SplashActivity splashActivity = activity;
        if (splashActivity.isFinishing()) {
            return;
        }
        // Set before anything else so that the billing timeout in SplashStepRunnable kind 0 sees
        // the answer and does not also complete BILLING.
        splashActivity.billingChecked = true;
        Triple triple = this.triple;
        // A null triple keeps the previous App.lastPurchase.
        if (triple != null) {
            App.lastPurchase = triple;
        }
        // Read before any status is written, so the failure path below judges by the status stored
        // on an earlier run.
        boolean z = splashActivity.repository.getSubscriptionStatus() == 1;
        boolean z2 = splashActivity.settingPreferences.prefs.getBoolean("key_pro_issue", false);
        Throwable th = error;
        if (th == null) {
            App.interstitialShown = false;
            // On success the status becomes 1 when pro and 0 otherwise, and the grace flag is
            // reset so a later failure gets its one grace run again.
            splashActivity.repository.setSubscriptionStatus(success ? 1 : 0);
            splashActivity.settingPreferences.prefs.edit().putBoolean("key_pro_issue", false).commit();
            splashActivity.completeStep(SplashActivity.PreparingSteps.BILLING, null);
            return;
        }
        App.interstitialShown = true;
        // Keep a known pro user on pro the first time billing fails
        if (z && !z2) {
            splashActivity.repository.setSubscriptionStatus(1);
            splashActivity.settingPreferences.prefs.edit().putBoolean("key_pro_issue", true).commit();
            splashActivity.completeStep(SplashActivity.PreparingSteps.BILLING, null);
            return;
        }
        // When the dialog was already shown, this returns without completing the BILLING step.
        if (splashActivity.proErrorShown) {
            return;
        }
        splashActivity.proErrorShown = true;
        try {
            // Choosing the free version passes this same error to the BILLING step through
            // SplashProDialogListener.onFree. The dialog is skipped if the activity began
            // finishing meanwhile. Any exception while building or showing it is only printed.
            ErrorProDialog errorProDialog = new ErrorProDialog(splashActivity, splashActivity.settingPreferences, 3);
            errorProDialog.setFreeVersionListener(new SplashProDialogListener(splashActivity, th));
            errorProDialog.setContactSupportListener(new SplashMapper(0));
            if (!splashActivity.isFinishing()) {
                errorProDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
