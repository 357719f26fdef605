/*
 * Reacts to the closing of dialogs shown by NavigationActivity, with kind choosing the action.
 * Kinds 0 and 1 hide the soft keyboard of the TV or the regular code-activation dialog. Every
 * other kind restarts the flow at SplashActivity and finishes this activity.
 */
package com.valtavo.lib.feature.naviagation;

import android.content.DialogInterface;
import android.content.Intent;

import com.valtavo.lib.feature.splash.SplashActivity;

public final class NavigationDismissListener implements DialogInterface.OnDismissListener {
    public final NavigationActivity activity;
    public final int kind;

    public NavigationDismissListener(NavigationActivity navigationActivity, int i) {
        this.kind = i;
        this.activity = navigationActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        NavigationActivity navigationActivity = this.activity;
        switch (this.kind) {
            case 0:
                // Kind 0 belongs to the TV dialog and kind 1 to the regular one. Each hides the
                // keyboard of its own dialog instance.
                navigationActivity.codeActivationDialogTv.hideSoftKeyboard();
                return;
            case 1:
                navigationActivity.codeActivationDialog.hideSoftKeyboard();
                return;
            case 2:
                boolean z = NavigationActivity.staticFlag;
                navigationActivity.startActivity(new Intent(navigationActivity, SplashActivity.class));
                // Finishing right after starting SplashActivity takes this activity off the back
                // stack, so Back does not return to it. Both remaining branches do the same.
                navigationActivity.finish();
                return;
            default:
                boolean z2 = NavigationActivity.staticFlag;
                navigationActivity.startActivity(new Intent(navigationActivity, SplashActivity.class));
                navigationActivity.finish();
                return;
        }
    }
}
