/*
 * Serves two callbacks from one object, and the pending value means a different thing for each: a
 * Runnable for the connection diagnostic and a Throwable for the pro error dialog. Each callback
 * casts pending when it runs. A listener built with the other kind of value throws a
 * ClassCastException.
 */
package com.valtavo.lib.feature.splash;

import com.valtavo.lib.App;
import com.valtavo.lib.dialog.ErrorProDialog;
import com.valtavo.lib.troubleshooting.ConnectionDiagnosticListener;

public final class SplashProDialogListener implements ErrorProDialog.FreeVersionListener, ConnectionDiagnosticListener {
    public final SplashActivity activity;
    public final Object pending;

    public SplashProDialogListener(SplashActivity activity, Object pending) {
        this.activity = activity;
        this.pending = pending;
    }

    @Override // com.valtavo.lib.troubleshooting.ConnectionDiagnosticListener
    public final void onDiagnosticFinished(boolean z) {
        Runnable runnable = (Runnable) pending;
        SplashActivity splashActivity = activity;
        splashActivity.connectionDiagnostic.issues.size();
        splashActivity.connectionDiagnostic.issues.size();
        // The finished flag is recorded before the pause and notification checks, so it is set
        // even when nothing else happens.
        splashActivity.diagnosticFinished = true;
        if (splashActivity.paused || App.notificationsEnabled) {
            return;
        }
        // Troubleshooting is offered only when issues were found and attemptCount is at least 1.
        // With issues on a first attempt nothing happens, and with no issues the launch continues.
        if (z && splashActivity.connectionDiagnostic.issues.size() > 0) {
            if (splashActivity.attemptCount >= 1) {
                splashActivity.showTroubleshooting(runnable);
                return;
            }
            return;
        }
        splashActivity.continueLaunch();
    }

    @Override
    public final void onFree() {
        Throwable th = (Throwable) pending;
        activity.completeStep(SplashActivity.PreparingSteps.BILLING, th);
    }
}
