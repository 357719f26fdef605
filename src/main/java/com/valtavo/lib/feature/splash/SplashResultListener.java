/*
 * Gathers many splash callbacks in one class, with kind choosing the branch inside accept. Every
 * callback casts host to SplashActivity except the window insets callback, which casts it to a
 * View. A listener built with the wrong host type therefore fails with a ClassCastException.
 * Remote config results, Firestore settings, server counts, shortcode checks, ad consent,
 * emergency mode and manual activation save data to the repository or preferences. Each then
 * completes a preparing step, reloads settings or restarts preparation. The permission result only
 * updates the emergency helper.
 */
package com.valtavo.lib.feature.splash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.services.RemoteConfigHelper;
import com.valtavo.lib.App;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.analytics.FirebaseAnalyticsHelper;
import com.valtavo.lib.consent.GoogleMobileAdsConsentManager;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.dialog.ManualActivationDialog;
import com.valtavo.lib.dialog.ManualActivationDialogTV;
import com.valtavo.lib.troubleshooting.EmergencyMode;
import com.valtavo.lib.troubleshooting.EmergencyModeCallback;
import com.valtavo.lib.util.SafeInsets;

import io.reactivex.functions.Consumer;

import java.util.concurrent.atomic.AtomicReference;

public final class SplashResultListener implements Consumer, RemoteConfigHelper.RemoteConfigHelperCompleteListener, RemoteConfigHelper.RemoteConfigHelperFailureListener, GoogleMobileAdsConsentManager.OnConsentGatheringFinishedListener, EmergencyModeCallback, ActivityResultCallback, ManualActivationDialogTV.ManualListener, ManualActivationDialog.ManualListener, ManualActivationDialog.CloseListener, OnApplyWindowInsetsListener {
    public final int kind;
    public final KeyEvent.Callback host;

    public SplashResultListener(KeyEvent.Callback callback, int i) {
        this.kind = i;
        this.host = callback;
    }

    /**
     * Saves the reserve URLs and the emergency_config remote value only when they are non-empty,
     * so an empty value leaves the stored one untouched here. CONFIG is then completed with th,
     * which may be null. str itself must not be null, since isEmpty is called on it.
     */
    @Override // com.services.RemoteConfigHelper.RemoteConfigHelperCompleteListener
    public final void onComplete(String str, Throwable th) {
        SplashActivity splashActivity = (SplashActivity) this.host;
        if (!str.isEmpty()) {
            splashActivity.repository.saveReserveUrls(str);
        }
        FirebaseRemoteConfig remoteConfig = splashActivity.remoteConfigHelper.remoteConfig;
        String emergencyConfig;
        // Without a remote config instance the emergency config counts as empty and is not saved.
        if (remoteConfig == null) {
            emergencyConfig = "";
        } else {
            emergencyConfig = remoteConfig.getString("emergency_config");
        }
        if (!emergencyConfig.isEmpty()) {
            splashActivity.repository.saveEmergencyConfig(emergencyConfig);
        }
        splashActivity.completeStep(SplashActivity.PreparingSteps.CONFIG, th);
    }

    /**
     * The type of obj depends on kind. Kind 0 receives an image-loading error, 6 the loaded
     * AdSettings, 7 a settings error, 8 a server count, and any other kind a Boolean from the
     * shortcode check.
     */
    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        Object obj2 = this.host;
        switch (this.kind) {
            case 0:
                Throwable th = (Throwable) obj;
                th.printStackTrace();
                // Shows a toast built from two string resources, then hands the same error to the
                // IMAGE step.
                Toast.makeText(App.instance, ((SplashActivity) obj2).getString(2132017540, ((SplashActivity) obj2).getString(2132017493)), Toast.LENGTH_SHORT).show();
                SplashActivity splashActivity = (SplashActivity) obj2;
                splashActivity.completeStep(SplashActivity.PreparingSteps.IMAGE, th);
                break;
            case 6:
                AdSettings adSettings = (AdSettings) obj;
                SplashActivity splashActivity2 = (SplashActivity) obj2;
                // A successful load clears the retry flag, so a later failure is again allowed one
                // retry.
                splashActivity2.settingsRetried = false;
                splashActivity2.applySettings(adSettings, true);
                break;
            case 7:
                Throwable th2 = (Throwable) obj;
                SplashActivity splashActivity3 = (SplashActivity) obj2;
                Log.e("SplashActivity", "getSettings Firestore error (retried=" + splashActivity3.settingsRetried + ")", th2);
                // App Check failures will not go away on retry
                for (Throwable th3 = th2; th3 != null; th3 = th3.getCause()) {
                    // Walks the whole cause chain, so a match in a wrapped exception still counts.
                    // Each message is compared in lower case, and a null message is skipped.
                    String message = th3.getMessage();
                    if (message != null) {
                        String lowerCase = message.toLowerCase();
                        if (lowerCase.contains("app check") || lowerCase.contains("firebaseappcheck") || lowerCase.contains("too many attempts") || lowerCase.contains("play integrity")) {
                            Log.e("FirebaseFallback", "App Check fail \u2014 not retrying");
                            splashActivity3.useFallbackSettings();
                            return;
                        }
                    }
                }
                // Other errors get exactly one retry. The first failure sets settingsRetried and
                // reloads, and a second failure before any success falls back. Example: fail, then
                // fail again gives one loadSettings call and one useFallbackSettings call.
                if (!splashActivity3.settingsRetried) {
                    splashActivity3.settingsRetried = true;
                    splashActivity3.loadSettings();
                    break;
                } else {
                    splashActivity3.useFallbackSettings();
                    break;
                }
            case 8:
                Integer num = (Integer) obj;
                // Only a positive count is stored; null or zero keeps the previous
                // key_servers_count. commit writes synchronously before accept returns.
                if (num != null && num.intValue() > 0) {
                    SettingPreferences settingPreferences = ((SplashActivity) obj2).settingPreferences;
                    int iIntValue = num.intValue();
                    settingPreferences.prefs.edit().putInt("key_servers_count", iIntValue).commit();
                }
                break;
            default:
                Boolean bool = (Boolean) obj;
                SplashActivity splashActivity4 = (SplashActivity) obj2;
                // The check time is saved whatever the result. A false result clears the
                // activation key and restarts preparation, while true changes nothing else.
                splashActivity4.settingPreferences.prefs.edit().putLong("key_shortcode_check_time", System.currentTimeMillis()).apply();
                if (!bool.booleanValue()) {
                    splashActivity4.repository.clearActivationKey();
                    splashActivity4.restartPreparing();
                    break;
                }
                break;
        }
    }

    /**
     * When ads may be requested, the ads SDK is started and SplashStepRunnable kind 8 is queued
     * for when ads are ready; after 500 ms that may show the app-open ad. Kind 2 is also posted
     * for 5000 ms later and completes ADS whether or not ads report ready. Without consent, ADS
     * completes at once.
     */
    @Override // com.valtavo.lib.consent.GoogleMobileAdsConsentManager.OnConsentGatheringFinishedListener
    public final void onConsentGatheringFinished() {
        SplashActivity splashActivity = (SplashActivity) this.host;
        if (GoogleMobileAdsConsentManager.canRequestAds()) {
            App.initMobileAds(splashActivity);
            App.runWhenAdsReady(new SplashStepRunnable(splashActivity, 8));
            new Handler(Looper.getMainLooper()).postDelayed(new SplashStepRunnable(splashActivity, 2), 5000L);
            return;
        }
        splashActivity.completeStep(SplashActivity.PreparingSteps.ADS, null);
    }

    @Override // com.valtavo.lib.troubleshooting.EmergencyModeCallback
    public final void onEmergencyStateChanged(EmergencyMode.State state) {
        SplashActivity splashActivity = (SplashActivity) this.host;
        // Only the two connected states act. The API base URL is switched, settings reload and
        // attemptCount restarts at 0. Other states are ignored.
        if (state == EmergencyMode.State.CONNECTED || state == EmergencyMode.State.CONNECTED_STEALTH) {
            splashActivity.repository.setApiUrl("https://api.vpnservice.example/api/");
            splashActivity.loadSettings();
            splashActivity.attemptCount = 0;
        }
    }

    /**
     * Replaces only the top and bottom padding with the safe insets, keeps the existing left and
     * right padding and returns the insets unchanged. A null host view is skipped.
     */
    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        View view2 = (View) this.host;
        Insets insetsA = SafeInsets.getSafeInsets(windowInsetsCompat, false);
        if (view2 != null) {
            view2.setPadding(view2.getPaddingLeft(), insetsA.top, view2.getPaddingRight(), insetsA.bottom);
        }
        return windowInsetsCompat;
    }

    /**
     * Both branches do the same work. They end the wait for manual config, log a manual_activated
     * event with success 1, reset attemptCount and store the new key before preparation restarts.
     */
    @Override
    public final void keyActivated(String str) {
        ((SplashActivity) this.host).setAwaitingManualConfig(false);
        switch (this.kind) {
            case 9: {
                SplashActivity splashActivity = (SplashActivity) this.host;
                AtomicReference analyticsRef = FirebaseAnalyticsHelper.analyticsRef;
                Bundle bundle = new Bundle();
                bundle.putLong("success", 1L);
                FirebaseAnalyticsHelper.logEvent(bundle, "manual_activated");
                splashActivity.attemptCount = 0;
                // The key is written to the repository before restartPreparing, so the restart
                // runs with the new key already stored.
                splashActivity.repository.setActivationKey(str);
                splashActivity.restartPreparing();
                break;
            }
            default: {
                SplashActivity splashActivity = (SplashActivity) this.host;
                AtomicReference analyticsRef = FirebaseAnalyticsHelper.analyticsRef;
                Bundle bundle = new Bundle();
                bundle.putLong("success", 1L);
                FirebaseAnalyticsHelper.logEvent(bundle, "manual_activated");
                splashActivity.attemptCount = 0;
                splashActivity.repository.setActivationKey(str);
                splashActivity.restartPreparing();
                break;
            }
        }
    }

    /**
     * The result is a granted flag, and the emergency helper records its inverse as the denial. A
     * null result would throw when unboxed.
     */
    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        SplashActivity splashActivity = (SplashActivity) this.host;
        Boolean bool = (Boolean) obj;
        splashActivity.emergencyHelper.setPermissionDenied(!bool.booleanValue());
    }

    /**
     * Closing the dialog ends the wait for manual config. After 1000 ms on the main thread,
     * SplashStepRunnable kind 6 runs checkActivation again.
     */
    @Override // com.valtavo.lib.dialog.ManualActivationDialog.CloseListener
    public final void onClose() {
        SplashActivity splashActivity = (SplashActivity) this.host;
        splashActivity.setAwaitingManualConfig(false);
        new Handler(Looper.getMainLooper()).postDelayed(new SplashStepRunnable(splashActivity, 6), 1000L);
    }

    /**
     * A remote config failure completes the same CONFIG step as onComplete, so CONFIG is resolved
     * whether the fetch succeeds or fails.
     */
    @Override // com.services.RemoteConfigHelper.RemoteConfigHelperFailureListener
    public final void onFailure(Throwable th) {
        SplashActivity splashActivity = (SplashActivity) this.host;
        splashActivity.completeStep(SplashActivity.PreparingSteps.CONFIG, th);
    }
}
