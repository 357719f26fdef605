package com.valtavo.lib.feature.splash;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.gson.Gson;
import com.services.BillingClientHelper;
import com.services.RemoteConfigHelper;
import com.valtavo.lib.App;
import com.valtavo.lib.R;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.consent.GoogleMobileAdsConsentManager;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.data.repo.Repository;
import com.valtavo.lib.dialog.ManualActivationDialog;
import com.valtavo.lib.dialog.ManualActivationDialogTV;
import com.valtavo.lib.dialog.UnableToConnectServiceDialog;
import com.valtavo.lib.dialog.UnofficialDialog;
import com.valtavo.lib.feature.naviagation.NavigationActivity;
import com.valtavo.lib.troubleshooting.ConnectionDiagnosticManager;
import com.valtavo.lib.troubleshooting.EmergencyModeHelper;
import com.valtavo.lib.util.ProServerCountStep;

import java.util.EnumSet;
import java.util.HashMap;

import javax.inject.Inject;

import dagger.android.AndroidInjection;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The launcher screen. It runs the preparing steps (IMAGE, BILLING, SETTING, ADS, CONFIG) and
 * opens the main screen once every step is complete. The steps are driven by the listeners and
 * runnables of this package.
 */
public class SplashActivity extends AppCompatActivity implements UnableToConnectServiceDialog.Listener {
    private static final String TAG = "SplashActivity";
    private static final long BILLING_TIMEOUT_MS = 10000L;

    public enum PreparingSteps {
        IMAGE, BILLING, SETTING, ADS, CONFIG
    }

    @Inject
    public Repository repository;
    @Inject
    public SettingPreferences settingPreferences;

    public RemoteConfigHelper remoteConfigHelper;
    public ConnectionDiagnosticManager connectionDiagnostic;
    public EmergencyModeHelper emergencyHelper;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable prepareRunnable = new SplashStepRunnable(this, 1);
    /** FALSE once a step is seeded, TRUE once it is complete. */
    public final HashMap<PreparingSteps, Boolean> preparedSteps = new HashMap<>();
    public boolean preparingDone;
    public boolean billingChecked;
    public boolean proErrorShown;
    public boolean diagnosticFinished;
    public boolean paused;
    public int attemptCount;
    public boolean settingsRetried;
    public boolean startClicked;

    /** Steps whose work was started, so that each is started once per preparing round. */
    private final EnumSet<PreparingSteps> startedSteps = EnumSet.noneOf(PreparingSteps.class);
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final SplashProListener proListener = new SplashProListener(this);
    private final SettingsRetryCallback settingsRetry = new SettingsRetryCallback(this);
    private boolean skuListenerAdded;
    private boolean networkCallbackRegistered;
    private boolean mainStarted;
    private UnofficialDialog unofficialDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        View root = findViewById(R.id.splashRoot);
        ViewCompat.setOnApplyWindowInsetsListener(root, new SplashResultListener(root, 0));
        findViewById(R.id.splashStart).setOnClickListener(new SplashStartClickListener(this));

        // Settings are read before any were loaded on a fresh install: store the defaults, with no
        // load time, so that they do not count as a settings load.
        if (settingPreferences.getSettings() == null) {
            settingPreferences.setAdSettings(new AdSettings());
            settingPreferences.prefs.edit().remove("key_last_update").apply();
        }
        // The settings say whether the backend is reached through Firestore (App.firestoreFallback).
        App.firestoreFallback = settingPreferences.getSettings().getFirestore() == 1;
        SplashResultListener listener = new SplashResultListener(this, 1);
        remoteConfigHelper = new RemoteConfigHelper(listener, listener);
        connectionDiagnostic = new ConnectionDiagnosticManager(this, new SplashProDialogListener(this, settingsRetry));
        emergencyHelper = new EmergencyModeHelper(listener);
        // A refused notification permission (API 33+) keeps emergency mode off.
        ActivityResultLauncher<String> permission = registerForActivityResult(new ActivityResultContracts.RequestPermission(), listener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            permission.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
        handler.post(prepareRunnable);
        // A copy that the official store did not install is warned about; the launch goes on once
        // the warning is closed.
        if (!"com.android.vending".equals(getPackageManager().getInstallerPackageName(getPackageName()))) {
            unofficialDialog = new UnofficialDialog(this);
            unofficialDialog.setOnDismissListener(dialog -> continueLaunch());
            unofficialDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        handler.post(new SplashStepRunnable(this, 4));
        if (preparingDone) {
            continueLaunch();
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        disposables.dispose();
        BillingClientHelper.Companion.getInstance(this).removeProListener(proListener);
        if (networkCallbackRegistered) {
            try {
                ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(settingsRetry);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    private boolean isPending(PreparingSteps step) {
        return Boolean.FALSE.equals(preparedSteps.get(step));
    }

    /** Starts the work of each seeded step that is not complete and not yet started. */
    public void runPreparingSteps() {
        if (isFinishing() || preparingDone) {
            return;
        }
        // IMAGE and SETTING both follow the settings load.
        if ((isPending(PreparingSteps.IMAGE) || isPending(PreparingSteps.SETTING)) && startedSteps.add(PreparingSteps.SETTING)) {
            loadSettings();
        }
        if (isPending(PreparingSteps.BILLING) && startedSteps.add(PreparingSteps.BILLING)) {
            BillingClientHelper billing = BillingClientHelper.Companion.getInstance(this);
            if (!skuListenerAdded) {
                skuListenerAdded = true;
                billing.addSkuDetailsListener(new SplashSkuDetailsListener(this));
            }
            // Re-adding delivers a result that is already known.
            billing.removeProListener(proListener);
            billing.addProListener(proListener);
            handler.postDelayed(new SplashStepRunnable(this, 0), BILLING_TIMEOUT_MS);
        }
        if (isPending(PreparingSteps.ADS) && startedSteps.add(PreparingSteps.ADS)) {
            GoogleMobileAdsConsentManager.gatherConsent(this, new SplashResultListener(this, 1));
        }
        if (isPending(PreparingSteps.CONFIG) && startedSteps.add(PreparingSteps.CONFIG)) {
            // Without an activation key this fetches the remote config, which completes CONFIG.
            // A stored key is checked instead.
            if (new SplashStringFunction(this, 1).invoke() != null) {
                new SplashStringFunction(this, 0).invoke();
                completeStep(PreparingSteps.CONFIG, null);
            }
        }
    }

    /**
     * Marks a step complete (a null error means success). Steps already complete, and every call
     * once preparing is done, are ignored. When the last step completes the launch goes on.
     */
    public void completeStep(PreparingSteps step, Throwable error) {
        if (preparingDone || Boolean.TRUE.equals(preparedSteps.get(step))) {
            return;
        }
        if (error != null) {
            Log.w(TAG, "Step " + step + " completed with an error", error);
        }
        preparedSteps.put(step, Boolean.TRUE);
        // Without the preparation of IMAGE there is no start ad to wait for.
        if (step == PreparingSteps.IMAGE && error != null) {
            completeStep(PreparingSteps.SETTING, null);
            return;
        }
        if (preparedSteps.size() == PreparingSteps.values().length && !preparedSteps.containsValue(Boolean.FALSE)) {
            preparingDone = true;
            continueLaunch();
        }
    }

    /** Starts preparing again from the beginning. */
    public void restartPreparing() {
        handler.removeCallbacks(prepareRunnable);
        preparedSteps.clear();
        startedSteps.clear();
        preparingDone = false;
        billingChecked = false;
        settingsRetried = false;
        handler.post(prepareRunnable);
    }

    /** Checks the stored activation key; the result goes to SplashResultListener. */
    public void checkActivation(int code) {
        Log.d(TAG, "checkActivation " + code);
        disposables.add(repository.checkForcedKey()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SplashResultListener(this, 1), error -> Log.e(TAG, "Activation check failed", (Throwable) error)));
    }

    /** Loads the settings, or takes those loaded less than a minute ago; errors get one retry per URL, then the next reserve URL. */
    public void loadSettings() {
        disposables.add(repository.getCachedSettings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SplashResultListener(this, 6), new SplashResultListener(this, 7)));
    }

    /** Stores the settings, then prepares the start. */
    public void applySettings(AdSettings adSettings, boolean showAds) {
        // Settings handed back as stored (the cached ones) are not stored again: that would count
        // them as a settings load, and the main screen would drop the changed ones it loads.
        Gson gson = new Gson();
        if (!gson.toJson(adSettings).equals(gson.toJson(settingPreferences.getSettings()))) {
            settingPreferences.setAdSettings(adSettings);
        }
        App.firestoreFallback = adSettings.getFirestore() == 1;
        // Google mode: from here on the API's requests go to the build config's URL.
        if (adSettings.getGoogle() == 1) {
            new SplashNetworkAction().run();
        }
        prepareStart(showAds);
    }

    /**
     * Prepares the start with the stored settings (IMAGE); the ad decision follows. Meanwhile the
     * PRO servers of the server list are counted for the Remove ads screen (SplashResultListener kind 8).
     */
    private void prepareStart(boolean showAds) {
        disposables.add(repository.warmUp(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SplashAdStepAction(this, showAds), new SplashResultListener(this, 0)));
        disposables.add(repository.fetchFirestoreSettings(false)
                .flatMap(new ProServerCountStep(20))
                .map(new ProServerCountStep(21))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SplashResultListener(this, 8), new ProServerCountStep(23)));
    }

    /**
     * The settings could not be loaded: go on with the stored ones, open the emergency connection
     * when an emergency config is stored, look for the cause, and reload once a network is available.
     */
    public void useFallbackSettings() {
        // The stored settings are not stored again: that would count them as a settings load.
        if (settingPreferences.getSettings() != null) {
            prepareStart(true);
        } else {
            completeStep(PreparingSteps.IMAGE, new Throwable("No settings"));
        }
        if (!networkCallbackRegistered) {
            try {
                ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(settingsRetry);
                networkCallbackRegistered = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String emergencyConfig = repository.getEmergencyConfig();
        if (!emergencyConfig.isEmpty()) {
            emergencyHelper.start(this, emergencyConfig);
        }
        connectionDiagnostic.performDiagnostics();
        handler.post(new SplashStepRunnable(this, 7));
    }

    /**
     * A house ad stands in for the app-open ad for free users when ads may not be requested.
     */
    public boolean shouldShowStartAd(AdSettings adSettings) {
        return adSettings.getStrtAd() == 1 && repository.getSubscriptionStatus() == 0
                && !GoogleMobileAdsConsentManager.canRequestAds();
    }

    public void showStartAd() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.splash_start_ad_message)
                .setPositiveButton(R.string.splash_continue, null)
                .create();
        dialog.setOnDismissListener(new SplashDismissListener(this));
        dialog.show();
    }

    /**
     * The service cannot be reached: back to this screen, manual settings, emergency mode or a
     * restart. Going back to this screen loads the settings again, so the retry is not needed.
     */
    public void showTroubleshooting(Runnable retry) {
        if (isFinishing() || getSupportFragmentManager().isStateSaved()
                || getSupportFragmentManager().findFragmentByTag("unable_to_connect") != null) {
            return;
        }
        UnableToConnectServiceDialog dialog = new UnableToConnectServiceDialog();
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), "unable_to_connect");
    }

    @Override
    public void onManualSettings() {
        setAwaitingManualConfig(true);
        showManualConfigDialog();
    }

    /** While set, the manual settings dialog comes back each time this screen resumes (SplashStepRunnable kind 4). */
    public void setAwaitingManualConfig(boolean awaiting) {
        getSharedPreferences("flexVPNPreferences", MODE_PRIVATE).edit().putBoolean("keyEmergencyAwaitingManualConfig", awaiting).apply();
    }

    /**
     * Fetches the emergency config (through the reserve URLs if need be); the stored one serves
     * when that fails.
     */
    @Override
    public void onEmergencyMode() {
        disposables.add(repository.fetchEmergencyConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> {
                    repository.saveEmergencyConfig((String) config);
                    emergencyHelper.start(this, (String) config);
                }, error -> emergencyHelper.start(this, repository.getEmergencyConfig())));
    }

    /** Goes on to the main screen once preparing is done, the screen is in front and no warning shows. */
    public void continueLaunch() {
        if (!preparingDone || paused || isFinishing() || (unofficialDialog != null && unofficialDialog.isShowing())) {
            return;
        }
        startMain();
    }

    public void startMain() {
        if (mainStarted) {
            return;
        }
        mainStarted = true;
        startActivity(new Intent(this, NavigationActivity.class));
        finish();
    }

    public void showManualConfigDialog() {
        if (isFinishing()) {
            return;
        }
        if (App.isTelevision()) {
            ManualActivationDialogTV dialog = new ManualActivationDialogTV(this);
            dialog.setManualListener(new SplashResultListener(this, 9));
            dialog.setCloseListener(new SplashResultListener(this, 1));
            dialog.show();
        } else {
            ManualActivationDialog dialog = new ManualActivationDialog(this);
            dialog.setManualListener(new SplashResultListener(this, 9));
            dialog.setCloseListener(new SplashResultListener(this, 1));
            dialog.show();
        }
    }
}
