package com.valtavo.lib;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAd;
import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.gson.Gson;
import com.valtavo.lib.data.pojo.AdSettings;

/**
 * Loads and shows the app-open ad. It follows the resumed activity, so the ad can be shown
 * without naming one.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {

    public interface AdDismissListener {
        void onAdDismissed();
    }

    private final App app;
    private AppOpenAd appOpenAd;
    private boolean loading;
    private boolean showing;
    private Activity currentActivity;

    public AppOpenManager(App app) {
        this.app = app;
        app.registerActivityLifecycleCallbacks(this);
        // The first ad is loaded as soon as the Mobile Ads SDK is ready.
        App.runWhenAdsReady(this::loadAd);
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public void loadAd() {
        if (loading || isAdAvailable()) {
            return;
        }
        loading = true;
        AppOpenAd.load(new AdRequest.Builder(app.getString(R.string.admob_app_open_unit_id)).build(), new LoadCallback());
    }

    /** Shows the ad on the resumed activity if one is loaded. */
    public void showAdIfAvailable() {
        showAdIfAvailable(currentActivity, null);
    }

    /**
     * Shows the ad if one is loaded and due: only free users whose settings ask for the start ad
     * (strtAd 1) get it. The listener is told when it is closed, or at once when there is no ad to show.
     */
    public void showAdIfAvailable(Activity activity, AdDismissListener listener) {
        if (showing) {
            return;
        }
        AdSettings settings = new SettingPreferences(app, new Gson()).getSettings();
        boolean due = settings != null && settings.getStrtAd() == 1 && new Preferences(app).getSubscriptionStatus() == 0;
        if (!due || !isAdAvailable() || activity == null) {
            if (listener != null) {
                listener.onAdDismissed();
            }
            loadAd();
            return;
        }
        AppOpenAd ad = appOpenAd;
        ad.setAdEventCallback(new ShowCallback(listener));
        showing = true;
        ad.show(activity);
    }

    private final class LoadCallback implements AdLoadCallback<AppOpenAd> {
        @Override
        public void onAdLoaded(AppOpenAd ad) {
            appOpenAd = ad;
            loading = false;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            loading = false;
        }
    }

    private final class ShowCallback implements AppOpenAdEventCallback {
        private final AdDismissListener listener;

        ShowCallback(AdDismissListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            finish();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(FullScreenContentError fullScreenContentError) {
            finish();
        }

        private void finish() {
            appOpenAd = null;
            showing = false;
            if (listener != null) {
                listener.onAdDismissed();
            }
            loadAd();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
