/*
 * Timed and deferred splash jobs share this one Runnable, with kind choosing the job. The jobs are
 * a billing timeout, starting the preparing steps, completing ADS, a settings fallback, a manual
 * config prompt, rerunning the preparing steps, an activation check, an attempt counter increment
 * and the two-stage app-open ad chain. Several kinds are posted through Handler.postDelayed on the
 * main looper, so those jobs run on the main thread after their delay. The jobs read and write the
 * activity's preparedSteps map, its billingChecked and preparingDone flags and attemptCount, which
 * other splash callbacks also use.
 */
package com.valtavo.lib.feature.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.valtavo.lib.App;
import com.valtavo.lib.injection.NetworkModule;

import de.blinkt.openvpn.core.BuildConfig;

import java.util.HashMap;
import java.util.Objects;

public final class SplashStepRunnable implements Runnable {
    public final int kind;
    public final SplashActivity activity;

    public SplashStepRunnable(SplashActivity splashActivity, int i) {
        this.kind = i;
        this.activity = splashActivity;
    }

    @Override
    public final void run() {
        SplashActivity splashActivity = this.activity;
        switch (this.kind) {
            // Billing timeout: nothing happens if the activity is finishing, ProResultRunnable
            // already ran, or BILLING is already marked true. Otherwise BILLING is completed
            // without an error.
            case 0:
                if (splashActivity.isFinishing() || splashActivity.billingChecked || Boolean.TRUE.equals(splashActivity.preparedSteps.get(SplashActivity.PreparingSteps.BILLING))) {
                    return;
                }
                // Billing did not answer in time: continue as a free user
                App.interstitialShown = true;
                splashActivity.repository.getSubscriptionStatus();
                splashActivity.completeStep(SplashActivity.PreparingSteps.BILLING, null);
                return;
            // Starts preparation only once the window has focus; without focus it reposts
            // prepareRunnable 5000 ms later. It stops for a finishing activity or once
            // preparingDone is set.
            case 1:
                HashMap hashMap = splashActivity.preparedSteps;
                if (splashActivity.isFinishing() || splashActivity.preparingDone) {
                    return;
                }
                if (!splashActivity.hasWindowFocus()) {
                    splashActivity.handler.postDelayed(splashActivity.prepareRunnable, 5000L);
                    return;
                }
                Objects.toString(hashMap.keySet());
                SplashActivity.PreparingSteps preparingSteps2 = SplashActivity.PreparingSteps.IMAGE;
                // Each step is added as false only if absent, so a rerun keeps steps already
                // marked true. runPreparingSteps then sees all five keys: IMAGE, BILLING, SETTING,
                // ADS and CONFIG.
                if (!hashMap.containsKey(preparingSteps2)) {
                    // Network services are set up only when IMAGE is first added. A google setting
                    // of 1 selects initGoogleServices, and any other value selects
                    // initDefaultServices.
                    if (splashActivity.settingPreferences.getSettings().getGoogle() == 1) {
                        NetworkModule.initGoogleServices(splashActivity, BuildConfig.a);
                    } else {
                        NetworkModule.initDefaultServices(splashActivity);
                    }
                    hashMap.put(preparingSteps2, Boolean.FALSE);
                }
                if (!hashMap.containsKey(SplashActivity.PreparingSteps.BILLING)) {
                    // A newly added BILLING sets App.interstitialShown to true until a successful
                    // billing result in ProResultRunnable sets it back to false.
                    App.interstitialShown = true;
                    splashActivity.repository.getSubscriptionStatus();
                    hashMap.put(SplashActivity.PreparingSteps.BILLING, Boolean.FALSE);
                }
                SplashActivity.PreparingSteps preparingSteps3 = SplashActivity.PreparingSteps.SETTING;
                if (!hashMap.containsKey(preparingSteps3)) {
                    hashMap.put(preparingSteps3, Boolean.FALSE);
                }
                SplashActivity.PreparingSteps preparingSteps4 = SplashActivity.PreparingSteps.ADS;
                if (!hashMap.containsKey(preparingSteps4)) {
                    hashMap.put(preparingSteps4, Boolean.FALSE);
                }
                SplashActivity.PreparingSteps preparingSteps5 = SplashActivity.PreparingSteps.CONFIG;
                if (!hashMap.containsKey(preparingSteps5)) {
                    hashMap.put(preparingSteps5, Boolean.FALSE);
                }
                splashActivity.runPreparingSteps();
                return;
            // Posted 5000 ms after ad consent, so the ADS step completes even when ads never
            // report ready.
            case 2:
                splashActivity.completeStep(SplashActivity.PreparingSteps.ADS, null);
                return;
            case 3:
                // Falls back to default settings only while the activity is not finishing, not
                // paused and App.notificationsEnabled is true.
                if (splashActivity.isFinishing() || splashActivity.paused || !App.notificationsEnabled) {
                    return;
                }
                splashActivity.useFallbackSettings();
                return;
            case 4:
                // Reopens the manual config dialog only when the awaiting flag stored in this
                // private preferences file is true and the emergency controller is not active.
                SharedPreferences sharedPreferences = splashActivity.getSharedPreferences("flexVPNPreferences", Context.MODE_PRIVATE);
                sharedPreferences.getBoolean("keyEmergencyAwaitingManualConfig", false);
                if (sharedPreferences.getBoolean("keyEmergencyAwaitingManualConfig", false) && !splashActivity.emergencyHelper.controller.isActive()) {
                    splashActivity.showManualConfigDialog();
                    return;
                }
                return;
            case 5:
                splashActivity.runPreparingSteps();
                return;
            // Kind 6 is posted 1000 ms after the manual activation dialog closes.
            case 6:
                splashActivity.checkActivation(123);
                return;
            // SplashProDialogListener requires this counter to be at least 1 before offering
            // troubleshooting. Manual activation and an emergency connection reset it to 0.
            case 7:
                splashActivity.attemptCount++;
                return;
            // Kind 8 runs when ads are ready and waits a further 500 ms before the default branch
            // decides on the app-open ad.
            case 8:
                new Handler(Looper.getMainLooper()).postDelayed(new SplashStepRunnable(splashActivity, 9), 500L);
                return;
            // The ad also needs strtAd equal to 1 in the settings. Any exception while showing it
            // is printed and swallowed.
            default:
                // Only free users get the app-open ad
                if (splashActivity.repository.getSubscriptionStatus() == 0 && splashActivity.settingPreferences.getSettings().getStrtAd() == 1) {
                    try {
                        ((App) splashActivity.getApplication()).appOpenManager.showAdIfAvailable();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                splashActivity.repository.getSubscriptionStatus();
                return;
        }
    }
}
