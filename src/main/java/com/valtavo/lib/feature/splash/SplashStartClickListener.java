/*
 * Handles the start button. startClicked is set before startMain is called, so that call already
 * sees the user's click.
 */
package com.valtavo.lib.feature.splash;

import android.view.View;

public final class SplashStartClickListener implements View.OnClickListener {
    public final SplashActivity activity;

    public SplashStartClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SplashActivity splashActivity = activity;
        splashActivity.startClicked = true;
        splashActivity.startMain();
    }
}
