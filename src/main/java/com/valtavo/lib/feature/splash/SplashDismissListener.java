/*
 * Completes the SETTING preparing step with no error when the dialog it is attached to is
 * dismissed, however that dialog was closed.
 */
package com.valtavo.lib.feature.splash;

import android.content.DialogInterface;

public final class SplashDismissListener implements DialogInterface.OnDismissListener {
    public final SplashActivity activity;

    public SplashDismissListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        activity.completeStep(SplashActivity.PreparingSteps.SETTING, null);
    }
}
