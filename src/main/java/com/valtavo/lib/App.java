package com.valtavo.lib;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.google.android.libraries.ads.mobile.sdk.MobileAds;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAd;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.feature.naviagation.NavigationActivity;
import com.valtavo.lib.injection.DaggerAppComponent;

import java.util.ArrayList;

import javax.inject.Inject;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;
import dagger.android.support.HasSupportFragmentInjector;
import kotlin.Triple;

/**
 * The application: builds the Dagger graph and holds the process-wide state the screens and the
 * repository share.
 */
public class App extends Application implements HasActivityInjector, HasSupportFragmentInjector {
    public static App instance;

    /** App id used in the backend endpoint names, e.g. "<appName>-settings". */
    public static String appName = "valtavo";
    /** Key handed to PemHeader when a server config is requested. */
    public static String pemKey = "";

    // Backend and request state.
    public static boolean firestoreFallback;
    public static boolean warmUpPending;
    public static boolean settingsCached;
    public static boolean settingsRefreshed;
    public static boolean requestRetried;
    public static boolean serversRefresh;
    public static byte[] appIdBytes;
    public static byte[] emptyBytes;
    public static boolean updateAvailable;
    public static boolean firstLaunch;
    public static boolean crashReportingEnabled;
    public static boolean notificationsEnabled;
    public static boolean navigationReady;

    // Screen state.
    public static NavigationActivity currentActivity;
    public static Server selectedServer;
    public static boolean vpnConnected;
    public static boolean bannerEnabled = true;
    public static boolean connectionActive;
    public static boolean rewardedShown;
    public static boolean rewardedPending;
    public static boolean rewardedEnabled = true;
    public static boolean premiumActive;
    public static boolean vpnActive;
    public static boolean consentRequired = true;
    public static boolean adsDebug;
    public static boolean rewardUnlocked;
    public static boolean interstitialShown;
    /** IP of the server unlocked by a reward; "" when none. */
    public static String rewardedServerIp = "";
    public static String rewardVerificationId;

    // Billing state.
    public static Triple<?, ?, ?> lastPurchase;
    public static String priceText;
    public static String monthlyPriceLabel;

    // Ads.
    public static RewardedAd rewardedAd2;
    private static boolean adsReady;
    private static final ArrayList<Runnable> adsReadyTasks = new ArrayList<>();

    public AppOpenManager appOpenManager;

    @Inject
    public DispatchingAndroidInjector<Activity> activityInjector;
    @Inject
    public DispatchingAndroidInjector<Fragment> fragmentInjector;

    /** Marker for the listeners of the rewarded ad. */
    public interface OnRewardedAdLoadedCallback {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The theme picked in the settings (key_theme: 1 light, 2 dark, 0 follow the system).
        int theme = getSharedPreferences("preference_setting", MODE_PRIVATE).getInt("key_theme", 0);
        AppCompatDelegate.setDefaultNightMode(theme == 0 ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM : theme);
        DaggerAppComponent.builder().application(this).build().inject(this);
        appOpenManager = new AppOpenManager(this);
    }

    @Override
    public AndroidInjector<Activity> activityInjector() {
        return activityInjector;
    }

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        return fragmentInjector;
    }

    public static boolean isTelevision() {
        UiModeManager uiModeManager = (UiModeManager) instance.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /** Starts the Mobile Ads SDK; once it is ready the rewarded ad is loaded and queued tasks run. */
    public static void initMobileAds(Activity activity) {
        InitializationConfig config = new InitializationConfig.Builder(activity.getString(R.string.admob_app_id)).build();
        MobileAds.initialize(activity, config, status -> {
            loadRewardedAd();
            ArrayList<Runnable> tasks;
            synchronized (adsReadyTasks) {
                adsReady = true;
                tasks = new ArrayList<>(adsReadyTasks);
                adsReadyTasks.clear();
            }
            for (Runnable task : tasks) {
                task.run();
            }
        });
    }

    /** Runs the task now if the Mobile Ads SDK is ready, otherwise once it is. */
    public static void runWhenAdsReady(Runnable task) {
        synchronized (adsReadyTasks) {
            if (!adsReady) {
                adsReadyTasks.add(task);
                return;
            }
        }
        task.run();
    }

    private static void loadRewardedAd() {
        AdRequest request = new AdRequest.Builder(instance.getString(R.string.admob_rewarded_unit_id)).build();
        RewardedAd.load(request, new AdLoadCallback<RewardedAd>() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd2 = ad;
            }
        });
    }
}
