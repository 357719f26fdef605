/*
 * Serves as the app's data repository. It keeps settings, activation, subscription and URL state
 * in two SharedPreferences stores, and loads server lists, server configs, settings and FAQ from
 * either a Retrofit ApiService or, when App.firestoreFallback is set, a lazily created Firestore
 * source. Network results come back as RxJava Singles, Flowables or Completables built from
 * operator classes, so they run only on subscription; the warm-up and settings refresh are the
 * exception, since some methods block on them inline. When a request fails, handleRequestError
 * chooses to retry, refresh settings, clear state or move to the next reserve URL. Rotation walks
 * the stored reserve list before the BuildConfig list, counting in reserveUrlIndex and
 * buildUrlIndex.
 */
package com.valtavo.lib.data.repo;

import app.firestore.FirestoreMapper;
import app.task.AppStartupTask;
import app.task.CallbackDispatcher;
import app.task.DispatchRunnable;
import app.task.FallbackServerLoader;
import app.task.FirebaseConfigFallback;
import app.task.GetProMapper;
import app.task.ModeCallable;
import app.task.MultiTaskCallable;
import app.task.RepositoryCallback;
import app.task.ServerListUpdater;
import app.task.ServerRefreshCheck;

import app.util.TextUtils2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.valtavo.lib.App;
import com.valtavo.lib.Preferences;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.VpnStatusProvider;
import com.valtavo.lib.data.api.ApiMainService;
import com.valtavo.lib.data.api.ApiService;
import com.valtavo.lib.data.firestore.FirestoreDataSource;
import com.valtavo.lib.data.local.HistoryDao;
import com.valtavo.lib.data.local.VpnDao;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.data.pojo.CodeActivationResponse;
import com.valtavo.lib.data.pojo.ErrorResponse;
import com.valtavo.lib.data.pojo.GetProRequest;
import com.valtavo.lib.data.pojo.ReserveUrls;
import com.valtavo.lib.feature.splash.SplashMapper;
import com.valtavo.lib.injection.NetworkModule;
import com.valtavo.lib.pem.PemHeader;

import de.blinkt.openvpn.core.BuildConfig;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.completable.CompletableCreate;
import io.reactivex.internal.operators.completable.CompletableOnErrorComplete;
import io.reactivex.internal.operators.flowable.FlowableFromCallable;
import io.reactivex.internal.operators.flowable.FlowableFromIterable;
import io.reactivex.internal.operators.flowable.FlowableInternalHelper;
import io.reactivex.internal.operators.flowable.FlowableMap;
import io.reactivex.internal.operators.flowable.FlowableSubscribeOn;
import io.reactivex.internal.operators.single.SingleDoOnError;
import io.reactivex.internal.operators.single.SingleDoOnSuccess;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleFlatMapCompletable;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.internal.operators.single.SingleOnErrorReturn;
import io.reactivex.internal.operators.single.SingleResumeNext;
import io.reactivex.internal.operators.single.SingleSubscribeOn;
import io.reactivex.internal.subscribers.LambdaSubscriber;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RepositoryImpl implements Repository {
    /**
     * Set only through setMainApi; while it is null, sendConnectionError fails with "No API
     * service".
     */
    public ApiMainService mainApiService;
    /**
     * Volatile so that the instance published by the double-checked creation in getFirestoreSource
     * is seen fully built by other threads.
     */
    public volatile FirestoreDataSource firestoreSource;
    /**
     * Becomes true once setManualReserveUrl runs and never goes back to false here; while set,
     * setDefaultReserveUrl and rotateReserveUrl leave the current URL alone.
     */
    public boolean manualUrl = false;
    public final Context context;
    /**
     * Replaced by setApiService, by setApiUrl and by handleRequestError after a rotation, so
     * callers should not hold on to an old reference.
     */
    public ApiService apiService;
    public final VpnDao vpnDao;
    public final HistoryDao historyDao;
    public final Preferences preferences;
    public final OkHttpClient okHttpClient;
    public final SettingPreferences settingPreferences;
    /**
     * Counts rotations through the stored reserve list; hasMoreStoredUrls compares it with the
     * list size, and setApiService resets it to 0.
     */
    public int reserveUrlIndex;
    /**
     * Same as reserveUrlIndex but for the list built into BuildConfig, checked by
     * hasMoreFallbackUrls.
     */
    public int buildUrlIndex;

    public RepositoryImpl(Context context, ApiService apiService, VpnDao vpnDao, HistoryDao historyDao, Preferences preferences, OkHttpClient okHttpClient) {
        this.context = context;
        this.apiService = apiService;
        this.vpnDao = vpnDao;
        this.historyDao = historyDao;
        this.preferences = preferences;
        this.okHttpClient = okHttpClient;
        this.settingPreferences = new SettingPreferences(context, new Gson());
        this.reserveUrlIndex = 0;
        this.buildUrlIndex = 0;
    }

    /**
     * Joins the elements with commas and no trailing comma, e.g. ["a","b","c"] gives "a,b,c" and
     * an empty list gives "". Each element is cast to String.
     */
    public static String join(ArrayList arrayList) {
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < arrayList.size(); index++) {
            sb.append((String) arrayList.get(index));
            if (index < arrayList.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    @Override
    public final Single fetchServerConfig(int mode, String server) {
        boolean fallback = App.firestoreFallback;
        SettingPreferences settings = this.settingPreferences;
        if (fallback && mode == 1) {
            String prefix = settings.getProtocolPrefix();
            // Uses equals on the literal, so a null prefix also falls to "OVPN"; "ss_" gives "SS",
            // "wg_" gives "WG", and anything else gives "OVPN".
            String protocol = "ss_".equals(prefix) ? "SS" : "wg_".equals(prefix) ? "WG" : "OVPN";
            Single single = getFirestoreSource().getServerConfig(protocol, server, false);
            CallbackDispatcher onSuccess = new CallbackDispatcher(0);
            return new SingleDoOnError(new SingleDoOnSuccess(single, onSuccess), new FirebaseConfigFallback(server, 0));
        }
        if (fallback) {
            settings.getProtocolPrefix();
            Single single = getFirestoreSource().getConfig(server, false);
            CallbackDispatcher onSuccess = new CallbackDispatcher(1);
            return new SingleDoOnError(new SingleDoOnSuccess(single, onSuccess), new FirebaseConfigFallback(server, 1));
        }
        // The pending warm-up is awaited synchronously, blocking the calling thread before the
        // request is even built.
        if (App.warmUpPending) {
            warmUp(false).blockingAwait();
        }
        String body = PemHeader.encode(App.pemKey, server);
        // The path joins app name, protocol prefix and "server"; for an app name "x" and prefix
        // "wg_" it is "x-wg_server".
        Single single = this.apiService.getServerConfig(App.appName + "-" + settings.getProtocolPrefix() + "server", body);
        // On failure the chain resumes with FallbackServerLoader, which is handed the same encoded
        // body.
        FallbackServerLoader fallbackServerLoader = new FallbackServerLoader(0, this, body);
        SingleResumeNext next = new SingleResumeNext(single, fallbackServerLoader);
        CallbackDispatcher mapper = new CallbackDispatcher(2);
        return new SingleMap(next, mapper);
    }

    @Override
    public final void clearPreferences() {
        // Wipes both stores completely; apply writes asynchronously, so a read straight after
        // still sees in-memory cleared values.
        this.settingPreferences.prefs.edit().clear().apply();
        this.preferences.prefs.edit().clear().apply();
    }

    @Override
    public final void signOutFirebase() {
        // Reads the volatile field once and never creates the source, so sign-out only happens if
        // Firestore was already used.
        FirestoreDataSource source = this.firestoreSource;
        if (source != null) {
            // The session is cleared under the source's own lock before Firebase sign-out;
            // sign-out errors are swallowed.
            synchronized (source.lock) {
                source.session = null;
            }
            FirebaseAuth firebaseAuth = source.auth;
            if (firebaseAuth != null) {
                try {
                    firebaseAuth.signOut();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public final void setApiService(ApiService apiService) {
        // A new service restarts rotation, so both counters go back to 0 and every reserve URL
        // becomes available again.
        this.apiService = apiService;
        this.reserveUrlIndex = 0;
        this.buildUrlIndex = 0;
    }

    @Override
    public final void resetSettings() {
        SettingPreferences settings = this.settingPreferences;
        // Empty strings rather than removal; status 0 is also pushed to the status subject by
        // setSubscriptionStatus.
        settings.setAppId("");
        settings.setCode("");
        setSubscriptionStatus(0);
    }

    @Override
    public final Flowable resetLoadTime() {
        // The load-time key is per server group, e.g. group "eu" writes "key_last_load_time"
        // followed by "eu", set to 0.
        String key = this.settingPreferences.getServerGroup();
        this.preferences.prefs.edit().putLong("key_last_load_time".concat(key), 0L).apply();
        ModeCallable modeCallable = new ModeCallable(0);
        int bufferSize = Flowable.bufferSize();
        // The preference write above happens at once, but the callable and the flatMap run only
        // when the Flowable is subscribed.
        return new FlowableFromCallable(modeCallable).flatMap(new RepositoryCallback(this, 2));
    }

    @Override
    public final void setManualReserveUrl(String str) {
        // commit is synchronous, so the manual URL is stored before saveReserveUrl makes it the
        // current URL.
        this.manualUrl = true;
        this.preferences.prefs.edit().putString("key_reserve_url_manual", str).commit();
        saveReserveUrl(str);
    }

    @Override
    public final Single fetchSettings() {
        if (App.firestoreFallback) {
            String documentId = FirestoreDataSource.documentId(App.appName);
            Single single = getFirestoreSource().getSettings(documentId, false);
            CallbackDispatcher onSuccess = new CallbackDispatcher(9);
            return new SingleDoOnSuccess(single, onSuccess);
        }
        Single single = this.apiService.getSettings(App.appName.concat("-settings"));
        RepositoryCallback onError = new RepositoryCallback(this, 8);
        SingleDoOnError doOnError = new SingleDoOnError(single, onError);
        RepositoryCallback fallback = new RepositoryCallback(this, 0);
        return new SingleOnErrorReturn(doOnError, fallback, null);
    }

    @Override
    public final Single getCachedSettings() {
        if (App.firestoreFallback) {
            String documentId = FirestoreDataSource.documentId(App.appName);
            Single single = getFirestoreSource().getSettings(documentId, false);
            CallbackDispatcher onSuccess = new CallbackDispatcher(8);
            return new SingleDoOnSuccess(single, onSuccess);
        }
        Gson gson = new Gson();
        Context context = this.context;
        SettingPreferences settingPreferences = new SettingPreferences(context, gson);
        if (settingPreferences.getSettings() != null && System.currentTimeMillis() - settingPreferences.prefs.getLong("key_last_update", 0L) < 60000L) {
            return Single.just(settingPreferences.getSettings());
        }
        if (settingPreferences.getSettings() != null && App.settingsCached) {
            return Single.just(settingPreferences.getSettings());
        }
        Single settings = this.apiService.getSettings(App.appName.concat("-settings"));
        RepositoryCallback repositoryCallback = new RepositoryCallback(this, 7);
        // A failed request resumes through RepositoryCallback 7 instead of failing outright.
        return new SingleResumeNext(settings, repositoryCallback);
    }

    @Override
    public final String getActiveUrl() {
        Preferences store = this.preferences;
        SharedPreferences sharedPreferences = store.prefs;
        SharedPreferences sharedPreferences2 = store.prefs;
        // the stored URL is re-checked at most once every 30 days
        if (TimeUnit.DAYS.convert(Calendar.getInstance().getTime().getTime() - new Date(sharedPreferences.getLong("key_last_url_time", 0L)).getTime(), TimeUnit.MILLISECONDS) >= 30) {
            String lastUrl = store.getLastUrl();
            long currentTimeMillis = System.currentTimeMillis();
            // Stamped before the comparison, so the next check is 30 days away whether or not the
            // URL is replaced.
            sharedPreferences2.edit().putLong("key_last_url_time", currentTimeMillis).commit();
            // A substring test on the stored JSON text, not a parsed list lookup.
            if (!sharedPreferences2.getString("key_reserve_urls", "").contains(lastUrl)) {
                saveReserveUrl("https://vpn-service.example/api/");
                return "https://vpn-service.example/api/";
            }
        }
        return store.getLastUrl();
    }

    @Override
    public final void saveActivation(String str, CodeActivationResponse codeActivationResponse) {
        App.appIdBytes = codeActivationResponse.getAppId().getBytes(StandardCharsets.UTF_8);
        SettingPreferences settings = this.settingPreferences;
        settings.setCode(str);
        settings.setAppId(codeActivationResponse.getAppId());
        long activeSeconds = codeActivationResponse.getActiveSeconds();
        settings.prefs.edit().putLong("key_ex_time", activeSeconds * 1000L + System.currentTimeMillis()).apply();
        settings.prefs.edit().putLong("key_last_activation", System.currentTimeMillis()).apply();
        setSubscriptionStatus(1);
    }

    @Override
    public final Single fetchAppIdWithTimeout() {
        String documentId = FirestoreDataSource.documentId(App.appName);
        FirestoreDataSource source = getFirestoreSource();
        if (source.firestore == null) {
            return Single.error(FirestoreDataSource.notInitializedError());
        }
        Single signIn = source.signIn();
        FirestoreMapper firestoreMapper = new FirestoreMapper(source, documentId, 5);
        SingleFlatMap flatMap = new SingleFlatMap(signIn, firestoreMapper);
        SplashMapper splashMapper = new SplashMapper(13);
        Single mapped = new SingleMap(flatMap, splashMapper);
        TimeUnit unit = TimeUnit.SECONDS;
        return mapped.timeout(15L, unit);
    }

    @Override
    public final void setMainApi(ApiMainService apiMainService) {
        this.mainApiService = apiMainService;
    }

    @Override
    public final void preloadSettings() {
        if (App.firestoreFallback) {
            try {
                FirestoreDataSource source = getFirestoreSource();
                // Tests source.auth here, whereas fetchAppIdWithTimeout and checkForcedKey test
                // source.firestore.
                Single single = (source.auth == null ? Single.error(FirestoreDataSource.notInitializedError()) : source.signIn()).subscribeOn(Schedulers.io());
                single.subscribe(new ConsumerSingleObserver(new CallbackDispatcher(3), new CallbackDispatcher(6)));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns the position after the last occurrence of the active URL, wrapping to 0. For [A, B,
     * C]: active B gives 2, active C gives 0, and an unknown URL gives 0.
     */
    public final int nextUrlIndex(ReserveUrls reserveUrls) {
        if (reserveUrls.getUrls().contains(getActiveUrl()) && reserveUrls.getUrls().size() > reserveUrls.getUrls().lastIndexOf(getActiveUrl()) + 1) {
            return reserveUrls.getUrls().lastIndexOf(getActiveUrl()) + 1;
        }
        return 0;
    }

    /**
     * Returns what the caller should subscribe to instead of the failed request; the passed single
     * is the retry and Single.error gives up. 403 is never retried. 500 is decided by the error
     * code in the body, 404 by the google setting, and anything else gets one retry before
     * rotation. Refreshes and warm-ups block the calling thread.
     */
    public final Single handleRequestError(Single single, Throwable th) {
        boolean isHttpError = th instanceof HttpException;
        if (isHttpError && ((HttpException) th).code() == 403) {
            return Single.error(th);
        }
        Context context = this.context;
        SettingPreferences settings = this.settingPreferences;
        if (isHttpError && ((HttpException) th).code() == 500) {
            ErrorResponse errorResponse;
            try {
                // The error body is read as a string and parsed; an IOException leaves
                // errorResponse null, so the code falls to the requestRetried check.
                errorResponse = new Gson()
                        .fromJson(((HttpException) th).response().errorBody().string(), ErrorResponse.class);
            } catch (IOException e) {
                e.printStackTrace();
                errorResponse = null;
            }
            // Codes 1002 to 1004, on the first failure only: refresh settings, refresh warm-up
            // state with the forced flag, mark both flags and retry.
            if (!App.requestRetried && errorResponse != null && errorResponse.getError() >= 1002 && errorResponse.getError() <= 1004) {
                boolean forcedConfig = settings.prefs.getBoolean("key_fc", false);
                if (!App.settingsRefreshed) {
                    refreshSettingsCompletable().blockingAwait();
                }
                // If the first refresh flipped key_fc, settings are fetched a second time. When
                // settingsRefreshed was already true no refresh ran, so the values match and this
                // is skipped.
                if (forcedConfig != settings.prefs.getBoolean("key_fc", false)) {
                    refreshSettingsCompletable().blockingAwait();
                }
                warmUp(true).blockingAwait();
                App.settingsRefreshed = true;
                App.requestRetried = true;
            } else if (errorResponse != null && errorResponse.getError() >= 1007 && errorResponse.getError() <= 1011) {
                this.vpnDao.deleteAll();
                settings.setAppId("");
                new Handler(Looper.getMainLooper()).post(new DispatchRunnable(0, this, errorResponse));
                App.settingsRefreshed = false;
                NetworkModule.reset(context);
            } else if (App.requestRetried) {
                single = Single.error(th);
            }
            return single;
        }
        // A 404 while settings say google == 1 triggers a settings refresh. The request is retried
        // only if the refresh switched google to 0; otherwise the 404 is passed on. Before any
        // settings are stored, a 404 takes the plain retry below.
        if (isHttpError && ((HttpException) th).code() == 404 && settings.getSettings() != null && settings.getSettings().getGoogle() == 1) {
            refreshSettingsCompletable().blockingAwait();
            if (settings.getSettings().getGoogle() == 0) {
                App.settingsRefreshed = false;
                NetworkModule.reset(context);
                App.requestRetried = true;
                return single;
            }
            return Single.error(th);
        }
        // Any other error gets one retry on the same base URL, marked by requestRetried.
        if (!App.requestRetried) {
            App.requestRetried = true;
            return single;
        }
        hasMoreStoredUrls();
        hasMoreFallbackUrls();
        // Gives up only when both the stored list and the build list are used up.
        if (!hasMoreStoredUrls() && !hasMoreFallbackUrls()) {
            return Single.error(th);
        }
        rotateReserveUrl();
        // The flag is cleared so the new URL gets its own retry. With manualUrl set,
        // rotateReserveUrl changes nothing and the service is rebuilt on the same URL.
        App.requestRetried = false;
        this.apiService = new Retrofit.Builder().baseUrl(getActiveUrl()).client(this.okHttpClient).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
        return single;
    }

    /**
     * True while buildUrlIndex + 1 is below the list size: with 3 URLs, indexes 0 and 1 give true
     * and 2 gives false. The size includes the default URL that getBuildUrls appends.
     */
    public final boolean hasMoreFallbackUrls() {
        ReserveUrls buildUrls = getBuildUrls();
        return buildUrls != null && buildUrls.getUrls() != null && this.buildUrlIndex + 1 < buildUrls.getUrls().size();
    }

    /**
     * Same rule for the stored list, whose size includes the default URL and, if set, the manual
     * URL at index 0.
     */
    public final boolean hasMoreStoredUrls() {
        ReserveUrls reserveUrls = getReserveUrls();
        return reserveUrls != null && reserveUrls.getUrls() != null && this.reserveUrlIndex + 1 < reserveUrls.getUrls().size();
    }

    /**
     * Blocks on a pending warm-up, raises the navigation and refresh flags, then loads the current
     * group's list from Firestore or the API. The API call resumes through FallbackServerLoader on
     * error, and the protocol value is passed to ServerListUpdater, which receives the list.
     */
    public final FlowableMap getServerList() {
        if (App.warmUpPending) {
            warmUp(false).blockingAwait();
        }
        App.navigationReady = true;
        App.serversRefresh = true;
        SettingPreferences settings = this.settingPreferences;
        String serverGroup = settings.getServerGroup();
        int sortOrder = settings.getProtocol();
        String prefix = settings.getProtocolPrefix();
        Single servers;
        if (App.firestoreFallback) {
            String documentId = FirestoreDataSource.documentId(App.appName);
            servers = getFirestoreSource().getServers(documentId, serverGroup, false);
        } else {
            Single request = this.apiService.getServers(TextUtils2.appendFourStrings(new StringBuilder(), App.appName, "-", prefix, "servers"));
            FallbackServerLoader fallbackServerLoader = new FallbackServerLoader(1, this, prefix);
            servers = new SingleResumeNext(request, fallbackServerLoader);
        }
        // The Single becomes a Flowable that emits at most one list.
        Flowable flowable = servers.toFlowable();
        ServerListUpdater serverListUpdater = new ServerListUpdater(sortOrder, this, serverGroup);
        // Lists loaded at the same time (the dashboard's and the drawer's count) are stored one after the other.
        return new FlowableMap(flowable, list -> { synchronized (this) { return serverListUpdater.apply((List) list); } });
    }

    /**
     * Double-checked creation: the unlocked test skips locking once the source exists. It locks on
     * this, the same monitor as the server-list mapping, so creation waits while a list is being
     * stored.
     */
    public final FirestoreDataSource getFirestoreSource() {
        if (this.firestoreSource == null) {
            synchronized (this) {
                if (this.firestoreSource == null) {
                    String appName = App.appName;
                    this.firestoreSource = new FirestoreDataSource(this.context);
                }
            }
        }
        return this.firestoreSource;
    }

    @Override
    public final Single activateCode(String str) {
        if (App.firestoreFallback) {
            return getFirestoreSource().activateCode(str, false);
        }
        return this.apiService.activateCode(str);
    }

    /**
     * fetchSettings runs on the io scheduler and its result goes to RepositoryCallback 3. Every
     * error is dropped by alwaysTrue, so the blockingAwait calls in handleRequestError never throw
     * from here.
     */
    public final CompletableOnErrorComplete refreshSettingsCompletable() {
        Single subscribeOn = fetchSettings().subscribeOn(Schedulers.io());
        RepositoryCallback repositoryCallback = new RepositoryCallback(this, 3);
        SingleFlatMapCompletable singleFlatMapCompletable = new SingleFlatMapCompletable(subscribeOn, repositoryCallback);
        return new CompletableOnErrorComplete(singleFlatMapCompletable, Functions.alwaysTrue());
    }

    @Override
    public final SingleResumeNext getFaq(String str) {
        if (App.firestoreFallback) {
            FirestoreDataSource source = getFirestoreSource();
            Single single = source.getFaq(str, false);
            FirestoreMapper firestoreMapper = new FirestoreMapper(source, str, 4);
            return new SingleResumeNext(single, firestoreMapper);
        }
        if (App.warmUpPending) {
            warmUp(false).blockingAwait();
        }
        Single faq = this.apiService.getFaq(App.appName + "/faq/" + str.toLowerCase());
        RepositoryCallback repositoryCallback = new RepositoryCallback(this, 5);
        return new SingleResumeNext(faq, repositoryCallback);
    }

    @Override
    public final Single sendConnectionError(String str, String str2) {
        if (App.firestoreFallback) {
            return Single.error(new IllegalStateException("connection_error not used in fallback"));
        }
        try {
            ApiMainService apiMainService = this.mainApiService;
            if (apiMainService != null) {
                Single single = apiMainService.sendConnectionError(App.appName.concat("/connection_error"), str, str2);
                CallbackDispatcher callbackDispatcher = new CallbackDispatcher(7);
                return new SingleResumeNext(single, callbackDispatcher);
            }
        } catch (Exception e) {
            return Single.error(e);
        }
        return Single.error(new Throwable("No API service"));
    }

    @Override
    public final SingleResumeNext fetchEmergencyConfig() {
        Single single = this.apiService.getEmergencyConfig();
        RepositoryCallback repositoryCallback = new RepositoryCallback(this, 4);
        return new SingleResumeNext(single, repositoryCallback);
    }

    @Override
    public final void saveReserveUrl(String str) {
        long currentTimeMillis = System.currentTimeMillis();
        Preferences store = this.preferences;
        store.prefs.edit().putLong("key_last_url_time", currentTimeMillis).commit();
        store.prefs.edit().putString("key_last_url", str).commit();
    }

    @Override
    public final void saveEmergencyConfig(String str) {
        this.preferences.prefs.edit().putString("key_emergency_config", str).commit();
    }

    @Override
    public final CompletableCreate warmUp(boolean z) {
        AppStartupTask appStartupTask = new AppStartupTask(this, z);
        return new CompletableCreate(appStartupTask);
    }

    @Override
    public final ReserveUrls getBuildUrls() {
        String str = BuildConfig.RESERVE_URLS;
        ReserveUrls reserveUrls = new ReserveUrls();
        if (!str.isEmpty()) {
            ReserveUrls reserveUrls2 = new Gson().fromJson(str, ReserveUrls.class);
            if (reserveUrls2 != null && reserveUrls2.getUrls() != null && !reserveUrls2.getUrls().contains("https://vpn-service.example/api/")) {
                reserveUrls2.getUrls().add("https://vpn-service.example/api/");
            }
            return reserveUrls2;
        }
        reserveUrls.setUrls(new ArrayList());
        return reserveUrls;
    }

    @Override
    public final Single checkForcedKey() {
        if (App.firestoreFallback) {
            String string = this.settingPreferences.prefs.getString("key_force_key", "");
            if (string != null && !string.isEmpty()) {
                FirestoreDataSource source = getFirestoreSource();
                Single single;
                if (source.firestore == null) {
                    single = Single.error(FirestoreDataSource.notInitializedError());
                } else if (TextUtils.isEmpty(string)) {
                    single = Single.error(new IllegalArgumentException("empty appId"));
                } else {
                    Single signIn = source.signIn();
                    FirestoreMapper firestoreMapper = new FirestoreMapper(source, string, 1);
                    Single flatMap = new SingleFlatMap(signIn, firestoreMapper);
                    TimeUnit unit = TimeUnit.SECONDS;
                    single = flatMap.timeout(15L, unit);
                }
                CallbackDispatcher mapper = new CallbackDispatcher(4);
                SingleMap map = new SingleMap(single, mapper);
                CallbackDispatcher fallback = new CallbackDispatcher(5);
                return new SingleOnErrorReturn(map, fallback, null);
            }
            return Single.just(Boolean.TRUE);
        }
        return Single.just(Boolean.TRUE);
    }

    @Override
    public final void saveReserveUrls(String str) {
        if (str == null || str.isEmpty()) {
            return;
        }
        this.preferences.prefs.edit().putString("key_reserve_urls", str).commit();
    }

    @Override
    public final void saveItems(List list) {
        Flowable iterable = Flowable.fromIterable(list);
        Scheduler scheduler = Schedulers.io();
        ObjectHelper.requireNonNull(scheduler, "scheduler is null");
        Flowable flowable = new FlowableSubscribeOn(iterable, scheduler, true);
        RepositoryCallback repositoryCallback = new RepositoryCallback(this, 1);
        flowable.subscribe(new LambdaSubscriber(repositoryCallback, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE));
    }

    @Override
    public final ReserveUrls getReserveUrls() {
        Preferences store = this.preferences;
        String string = store.prefs.getString("key_reserve_urls", "");
        ReserveUrls reserveUrls = new ReserveUrls();
        if (!string.isEmpty()) {
            reserveUrls = new Gson().fromJson(string, ReserveUrls.class);
            if (reserveUrls != null && reserveUrls.getUrls() != null && !reserveUrls.getUrls().contains("https://vpn-service.example/api/")) {
                reserveUrls.getUrls().add("https://vpn-service.example/api/");
            }
        } else {
            reserveUrls.setUrls(new ArrayList());
        }
        if (!store.getManualReserveUrl().isEmpty()) {
            reserveUrls.getUrls().add(0, store.getManualReserveUrl());
        }
        return reserveUrls;
    }

    @Override
    public final void setSubscriptionStatus(int status) {
        this.preferences.prefs.edit().putInt("key_subscription_status_new", status).commit();
        // An account event: the dashboard of a free user shows the new status.
        VpnStatusProvider.statusSubject.onNext(status);
    }

    @Override
    public final Single fetchDefaultServerConfig(String str) {
        return fetchServerConfig(0, str);
    }

    @Override
    public final void setDefaultReserveUrl(String str) {
        if (this.manualUrl) {
            return;
        }
        saveReserveUrl(str);
    }

    @Override
    public final void saveAdSettings(AdSettings adSettings) {
        Gson gson = new Gson();
        Context context = this.context;
        new SettingPreferences(context, gson).setAdSettings(adSettings);
    }

    @Override
    public final Single getLocalHistory() {
        return this.historyDao.getAll();
    }

    @Override
    public final SingleResumeNext verifyPurchase(String str, String str2, String str3) {
        GetProRequest getProRequest = new GetProRequest();
        getProRequest.setSubscriptionId(str);
        getProRequest.setPackageName(str2);
        getProRequest.setToken(str3);
        Single proInfo = this.apiService.getPro(getProRequest);
        GetProMapper getProMapper = new GetProMapper(0, this, getProRequest);
        return new SingleResumeNext(proInfo, getProMapper);
    }

    @Override
    public final Flowable fetchFirestoreSettings(boolean z) {
        ServerRefreshCheck serverRefreshCheck = new ServerRefreshCheck(this, z);
        int bufferSize = Flowable.bufferSize();
        return new FlowableFromCallable(serverRefreshCheck).flatMap(new RepositoryCallback(this, 6));
    }

    @Override
    public final Single fetchUserSettings() {
        String key = this.settingPreferences.getServerGroup();
        return this.vpnDao.getByKey(key);
    }

    @Override
    public final void rotateReserveUrl() {
        if (this.manualUrl) {
            return;
        }
        if (hasMoreStoredUrls()) {
            ReserveUrls reserveUrls = getReserveUrls();
            if (reserveUrls == null || reserveUrls.getUrls() == null || reserveUrls.getUrls().isEmpty()) {
                return;
            }
            saveReserveUrl(reserveUrls.getUrls().get(nextUrlIndex(reserveUrls)));
            this.reserveUrlIndex++;
            return;
        }
        if (hasMoreFallbackUrls()) {
            ReserveUrls buildUrls = getBuildUrls();
            if (buildUrls == null || buildUrls.getUrls() == null || buildUrls.getUrls().isEmpty()) {
                return;
            }
            saveReserveUrl(buildUrls.getUrls().get(nextUrlIndex(buildUrls)));
            this.buildUrlIndex++;
        }
    }

    @Override
    public final void onActivationFailed(String str, Throwable th) {
        SettingPreferences settings = this.settingPreferences;
        settings.setCode(str);
        settings.setAppId("");
        setSubscriptionStatus(0);
        if (th instanceof HttpException && ((HttpException) th).code() == 500) {
            settings.setCode("");
        }
    }

    @Override
    public final String getEmergencyConfig() {
        return this.preferences.prefs.getString("key_emergency_config", "");
    }

    @Override
    public final int getSubscriptionStatus() {
        return this.preferences.getSubscriptionStatus();
    }

    @Override
    public final SingleFromCallable processList(List list) {
        MultiTaskCallable multiTaskCallable = new MultiTaskCallable(0, this, list);
        return new SingleFromCallable(multiTaskCallable);
    }

    @Override
    public final String getActivationKey() {
        return this.settingPreferences.prefs.getString("key_force_key", "");
    }

    @Override
    public final void setActivationKey(String key) {
        this.settingPreferences.prefs.edit().putString("key_force_key", key).commit();
    }

    @Override
    public final void clearActivationKey() {
        // Afterwards getActivationKey returns "" and checkForcedKey passes with TRUE.
        this.settingPreferences.prefs.edit().remove("key_force_key").commit();
    }

    @Override
    public final void setApiUrl(String url) {
        // The URL becomes the active one, and the service is rebuilt on it with fresh rotation
        // counters (setApiService).
        saveReserveUrl(url);
        setApiService(new Retrofit.Builder().baseUrl(url).client(this.okHttpClient).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class));
    }

    @Override
    public final Single requestConfig(String url, String ovpnPath, String username) {
        // A plain GET of the URL; an answer other than 2xx fails with its status.
        return Single.fromCallable(() -> {
            try (Response response = this.okHttpClient.newCall(new Request.Builder().url(url).build()).execute()) {
                // A 2xx answer with no body also fails with an IOException.
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                return response.body().string();
            }
        });
    }
}
