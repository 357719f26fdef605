/*
 * Runs once image preparation ends: it marks IMAGE done and, when showAds is true, either shows
 * the start ad or completes the SETTING step straight away.
 */
package com.valtavo.lib.feature.splash;

import com.valtavo.lib.App;
import com.valtavo.lib.data.pojo.AdSettings;

import io.reactivex.functions.Action;

public final class SplashAdStepAction implements Action {
    public final SplashActivity activity;
    public final boolean showAds;

    public SplashAdStepAction(SplashActivity activity, boolean showAds) {
        this.activity = activity;
        this.showAds = showAds;
    }

    @Override
    public final void run() {
        SplashActivity splashActivity = activity;
        if (splashActivity.isFinishing()) {
            return;
        }
        splashActivity.completeStep(SplashActivity.PreparingSteps.IMAGE, null);
        // With showAds false, neither the ad nor SETTING is handled here. Missing settings, a
        // false shouldShowStartAd or a television device all skip the ad and complete SETTING at
        // once.
        if (showAds) {
            AdSettings a = splashActivity.settingPreferences.getSettings();
            if (a != null && splashActivity.shouldShowStartAd(a) && !App.isTelevision()) {
                splashActivity.showStartAd();
                return;
            }
            splashActivity.completeStep(SplashActivity.PreparingSteps.SETTING, null);
        }
    }
}
