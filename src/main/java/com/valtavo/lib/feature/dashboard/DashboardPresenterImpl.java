/*
 * Presenter for the dashboard screen: it holds the server list, the chosen server and the account
 * status, and drives connection requests through the repository. Attaching a view (onViewAttached
 * or attachFragment) creates a new CompositeDisposable and, once a saved config exists, subscribes
 * to the VPN status streams, reads launch preferences, refreshes the account status and loads the
 * server list. detachView disposes what was added since that attach. Repository calls run on the
 * io scheduler and are observed on the main thread, with results sent to numbered
 * DashboardConsumer callbacks. findServerByIp, selectStartServer, selectServerFromSettings and
 * applyPingResults all pick servers, and each writes the shared App.selectedServer. connect only
 * proceeds after onConnectRequested has set readyToConnect and while no other connect is running.
 */
package com.valtavo.lib.feature.dashboard;

import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.task.AppStartupTask;
import app.task.CallbackDispatcher;

import com.google.gson.Gson;
import com.valtavo.lib.App;
import com.valtavo.lib.Preferences;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.VpnStatusProvider;
import com.valtavo.lib.data.api.ApiMainService;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.data.pojo.HistoryItem;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.Status;
import com.valtavo.lib.data.repo.Repository;
import com.valtavo.lib.feature.base.BasePresenter;
import com.valtavo.lib.feature.base.BaseView;
import com.valtavo.lib.injection.NetworkModule;
import com.valtavo.lib.pem.PemGenerationException;
import com.valtavo.lib.util.PingHelper;
import com.valtavo.lib.util.Protocol;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.flowable.FlowableCreate;
import io.reactivex.internal.operators.flowable.FlowableElementAtSingle;
import io.reactivex.internal.operators.flowable.FlowableInternalHelper;
import io.reactivex.internal.operators.flowable.FlowableObserveOn;
import io.reactivex.internal.operators.flowable.FlowableOnErrorReturn;
import io.reactivex.internal.operators.flowable.FlowableSubscribeOn;
import io.reactivex.internal.operators.single.SingleDoAfterTerminate;
import io.reactivex.internal.operators.single.SingleDoOnSubscribe;
import io.reactivex.internal.operators.single.SingleObserveOn;
import io.reactivex.internal.subscribers.LambdaSubscriber;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class DashboardPresenterImpl extends BasePresenter<DashboardView> implements DashboardPresenter {
    /**
     * Server list used by lookups, pinging and favorites. PingListenerImpl writes ping and signal
     * values into these same objects and compares pingedCount with this list's size.
     */
    public List<Server> servers = new ArrayList<>();
    public Server currentServer;
    public Status userStatus;
    public final Repository repository;
    /**
     * Subscriber to VpnStatusProvider.statusSubject. It is kept between attaches so
     * subscribeStatus can reuse it while it is still live instead of subscribing again.
     */
    public LambdaSubscriber statusSubscriber;
    public final Preferences preferences;
    public final SettingPreferences settings;
    public String lastAddress;
    /**
     * Created again on each attach and disposed in detachView. Methods that add subscriptions to
     * it need an attach to have happened first.
     */
    public CompositeDisposable disposables;
    /**
     * startConnection clears it and onConnectRequested sets it afterwards. connect does nothing
     * while it is false.
     */
    public boolean readyToConnect;
    /**
     * onViewAttached and switchProtocol set it to null, and attachFragment sets it to the caller's
     * value. When it is empty, subscribeStatus reads the launch preferences and reselects the
     * server. Otherwise subscribeStatus only refreshes the protocol selector.
     */
    public String launchSource;
    public String pendingAction;
    /**
     * Read from key_start_vpn. applyPingResults uses it once to start a connection and then clears
     * it.
     */
    public boolean startVpnOnLaunch;
    /**
     * Read from key_ping_server in subscribeStatus. When it is set, updateServerSelection does not
     * restore the saved server on the initial launch.
     */
    public boolean pingServer;
    /**
     * Set when updateServerSelection is not on an initial launch, has no saved server to restore
     * and both auto modes are off. It is cleared whenever a saved server is shown.
     */
    public boolean autoSelectPending;
    /**
     * Read from key_find_min_clients_server, which defaults to true. When it is set,
     * subscribeStatus fetches settings and updateServerSelection skips restoring the saved server.
     */
    public boolean findMinClientsServer;
    public Server savedServer;
    /**
     * saveHistory writes one entry only while this is true and then clears it.
     */
    public boolean historyPending = false;
    public AdSettings adSettings;
    /**
     * pingAllServers resets it to 0 before a run, and PingListenerImpl adds one per result or
     * error. The run counts as complete when it equals servers.size().
     */
    public int pingedCount;
    /**
     * Set by connect so that a second call is ignored while the first one is running.
     */
    public boolean connectInProgress;
    /** The stored server list as a stream (observeServers). */
    public LambdaSubscriber serversSubscriber;

    public DashboardPresenterImpl(Preferences func, SettingPreferences settingFunc, Repository apiRequestFunc) {
        this.repository = apiRequestFunc;
        this.settings = settingFunc;
        this.preferences = func;
    }

    /**
     * Takes the DashboardView, clears launchSource so that subscribeStatus follows the preference
     * path, and starts the subscriptions.
     */
    @Override
    public void onViewAttached(BaseView view) {
        super.onViewAttached((DashboardView) view);
        launchSource = null;
        // A container that has been disposed also disposes anything added to it later. A new one
        // is therefore needed after detachView has disposed the old one.
        disposables = new CompositeDisposable();
        if (settings.hasSavedConfig()) {
            subscribeStatus();
        } else {
            // Without a saved config the subscription is deferred. DelayedRunnable with code 2
            // runs after 500 ms on the looper of the thread that called this method.
            new Handler().postDelayed(new DelayedRunnable(this, 2), 500L);
        }
    }

    /**
     * Subscribes to the status streams, restores the launch options, server and account state, and
     * then handles a pending reconnect action and the proForPro check. It depends on disposables
     * having been created by an attach.
     */
    public void subscribeStatus() {
        // LATEST keeps only the newest status when the main thread falls behind. A burst of
        // emissions therefore cannot overflow the observeOn buffer.
        Flowable statusFlowable = VpnStatusProvider.statusStream.toFlowable(BackpressureStrategy.LATEST);
        ObjectHelper.requireNonNull(Schedulers.io(), "scheduler is null");
        // The third argument asks for requests on the io thread only when the source is not a
        // FlowableCreate, the same rule Flowable.subscribeOn uses. Subscription happens on io and
        // items are delivered on the main thread.
        FlowableSubscribeOn statusOn = new FlowableSubscribeOn<>(statusFlowable, Schedulers.io(), !(statusFlowable instanceof FlowableCreate));
        ObjectHelper.verifyPositive(Flowable.bufferSize(), "bufferSize");
        Flowable statusObserved = RxJavaPlugins.onAssembly(new FlowableObserveOn<>(statusOn, AndroidSchedulers.mainThread(), false, Flowable.bufferSize()));
        // DashboardConsumer 6 handles each status, DashboardStreamLogger 15 receives errors,
        // completion does nothing, and RequestMax requests an unbounded number of items.
        LambdaSubscriber statusStreamSubscriber = new LambdaSubscriber<>(
                new DashboardConsumer(this, 6),
                new DashboardStreamLogger(15),
                Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE
        );
        statusObserved.subscribe(statusStreamSubscriber);
        this.disposables.add(statusStreamSubscriber);
        if (TextUtils.isEmpty(launchSource)) {
            SharedPreferences sp = settings.prefs;
            SharedPreferences prefs = settings.prefs;

            // Read here for the launch path. It is read again after the stream setup so that a
            // reconnect action is also seen when launchSource skipped this block.
            this.pendingAction = sp.getString("key_action", "");
            this.startVpnOnLaunch = prefs.getBoolean("key_start_vpn", false);
            this.pingServer = prefs.getBoolean("key_ping_server", false);
            this.findMinClientsServer = prefs.getBoolean("key_find_min_clients_server", true);
            // The server fetch is skipped while App.connectionActive is set.
            if (this.findMinClientsServer && !App.connectionActive) {
                loadServers(false);
            }
            // Treated as an initial launch, so the saved server can be restored. The call still
            // returns early while App.connectionActive is set.
            updateServerSelection(true, false);
        } else if (isViewAttached()) {
            view.setProtocolSelection(settings.getProtocol());
        }
        // Must run before the PRO check below, because updateUserStatus is what sets userStatus.
        updateUserStatus();
        loadServerList();
        // The second status stream is only wired for non-PRO accounts. A live statusSubscriber is
        // reused so that reattaching never subscribes twice; detaching disposes it.
        if (Status.PRO != userStatus) {
            if (statusSubscriber == null || statusSubscriber.isDisposed()) {
                Flowable subjectFlowable = VpnStatusProvider.statusSubject.toFlowable(BackpressureStrategy.LATEST);
                ObjectHelper.requireNonNull(Schedulers.io(), "scheduler is null");
                FlowableSubscribeOn subjectOn = new FlowableSubscribeOn<>(subjectFlowable, Schedulers.io(), !(subjectFlowable instanceof FlowableCreate));
                ObjectHelper.verifyPositive(Flowable.bufferSize(), "bufferSize");
                Flowable subjectObserved = RxJavaPlugins.onAssembly(new FlowableObserveOn<>(subjectOn, AndroidSchedulers.mainThread(), false, Flowable.bufferSize()));
                LambdaSubscriber subscriber = new LambdaSubscriber<>(
                        new DashboardConsumer(this, 7),
                        new DashboardStreamLogger(15),
                        new DashboardErrorHandler(this, 1), FlowableInternalHelper.RequestMax.INSTANCE
                );
                subjectObserved.subscribe(subscriber);
                statusSubscriber = subscriber;
            } else {
                // CompositeDisposable.delete removes the subscriber without disposing it, so the
                // add below leaves exactly one entry for it.
                this.disposables.delete(statusSubscriber);
            }
            disposables.add(statusSubscriber);
        }
        this.pendingAction = settings.prefs.getString("key_action", "");
        try {
            // Uses contains, not equals, so any stored action string that includes "reconnect"
            // triggers this branch.
            if (pendingAction.contains("reconnect")) {
                pendingAction = "";
                // The action is cleared both in memory and in settings, so it fires once.
                settings.setAction("");
                App.rewardedPending = true;
                // A pending "reconnect" action schedules two delayed steps
                new Handler().postDelayed(new DelayedRunnable(this, 3), 1000L);
                new Handler().postDelayed(new DelayedRunnable(this, 4), 3000L);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String flavor = App.appName;
        // getSettings() is checked for null before getProForPro() is read. The delayed step runs
        // only when proForPro is 1, the subscription status is 1 and App.adsDebug is off.
        if (settings.getSettings() != null && settings.getSettings().getProForPro() == 1 && repository.getSubscriptionStatus() == 1 && !App.adsDebug) {
            // DelayedRunnable with code 0 runs after 500 ms.
            new Handler().postDelayed(new DelayedRunnable(this, 0), 500L);
        }
    }

    /**
     * Fetches settings on io and passes the result to AppStartupTask together with updateWidget.
     * Errors go to DashboardStreamLogger 20. When no attach has created disposables yet,
     * showLoading may run but no request is made.
     */
    public void loadServers(boolean updateWidget) {
        if (isViewAttached()) {
            this.view.showLoading();
        }
        if (this.disposables != null) {
            ConsumerSingleObserver observer = new ConsumerSingleObserver<>(new AppStartupTask(this, updateWidget), new DashboardStreamLogger(20));
            Single single = new SingleObserveOn<>(this.repository.fetchSettings().subscribeOn(Schedulers.io()), AndroidSchedulers.mainThread());
            single.subscribe(observer);
            this.disposables.add(observer);
        }
    }

    /**
     * Decides which server to show on load or after a protocol change. The checks run in this
     * order: an active connection only refreshes the protocol selector; skipAutoSelection shows
     * the saved server as it is; an initial launch with both auto modes off restores the saved
     * server; a later call restores it when the selected index equals the protocol; otherwise,
     * with both auto modes off, autoSelectPending is raised. An initial launch with either auto
     * mode on picks nothing here.
     */
    public void updateServerSelection(boolean isInitialLaunch, boolean skipAutoSelection) {
        savedServer = settings.getSelectedServer();
        String flavor = App.appName;
        int protocol = settings.getProtocol();
        int selectedIndex = settings.getSelectedIndex();
        if (savedServer != null) {
            String ip = savedServer.getIp();
        }

        // The loader shows only for a reselection after launch that does not keep the saved server
        // as it is.
        if (!isInitialLaunch && !skipAutoSelection && isViewAttached()) {
            view.showLoading();
        }

        // While App.connectionActive is set and a view exists, only the protocol selector is
        // refreshed and the current server is left untouched.
        if (App.connectionActive && isViewAttached()) {
            protocol = settings.getProtocol();
            view.setProtocolSelection(protocol);
            return;
        }

        // Initial-launch handling only applies while the app flag is still set
        if (!App.rewardedEnabled) {
            // The first initial launch clears App.rewardedEnabled further down. Later calls that
            // pass isInitialLaunch true therefore take the non-initial branches.
            isInitialLaunch = false;
        }

        if (skipAutoSelection && isViewAttached()) {
            currentServer = savedServer;
            settings.setSelectedIndex(settings.getSelectedIndex());
            if (savedServer != null) {
                view.showSelectedServer(savedServer);
            }
            view.setProtocolSelection(settings.getProtocol());
            autoSelectPending = false;
            protocol = settings.getProtocol();
            return;
        }

        if (savedServer != null && isInitialLaunch && !findMinClientsServer && !pingServer && isViewAttached()) {
            currentServer = savedServer;
            settings.setSelectedIndex(settings.getSelectedIndex());
            view.showSelectedServer(savedServer);
            autoSelectPending = false;

        } else if (savedServer != null && !isInitialLaunch && settings.getSelectedIndex() == settings.getProtocol() && isViewAttached()) {
            String ip = savedServer.getIp();
            currentServer = savedServer;
            view.showSelectedServer(savedServer);
            autoSelectPending = false;

        } else if (!isInitialLaunch && !findMinClientsServer && !pingServer) {
            // Neither auto mode will choose a server. The flag is raised, and adSettings is loaded
            // from settings if it is not cached yet.
            autoSelectPending = true;
            if (adSettings == null) {
                adSettings = settings.getSettings();
            }
        }

        if (isViewAttached()) {
            view.setProtocolSelection(settings.getProtocol());
        }

        if (isInitialLaunch) {
            // Clearing the shared flag makes initial-launch handling happen only once across the
            // app.
            App.rewardedEnabled = false;
        }

        protocol = settings.getProtocol();

        if (currentServer != null) {
            String ip = currentServer.getIp();
        }
    }

    /**
     * Returns the first server whose IP equals ip, makes it current and shows it. If there is no
     * match and the list is not empty, it returns a random FREE server without making it current
     * or showing it. It returns null when no FREE server exists. Example: servers [A PRO, B FREE]
     * with an unknown ip return B and leave currentServer unchanged. A null ip matches nothing and
     * falls through to the random pick.
     */
    public Server findServerByIp(String ip) {
        int size = 0;
        Server server = null;
        if (this.servers != null) {
            size = this.servers.size()   ;
        }

        Iterator it = this.servers.iterator();
        while (it.hasNext()) {
            Server s = (Server) it.next();
            if (s.getIp().equals(ip)) {
                String name = s.getName();
                currentServer = s;
                if (isViewAttached()) {
                    view.showSelectedServer(s);
                }
                server = s;
                return server;
            }
        }
        if (this.servers != null && !this.servers.isEmpty()) {
            server = pickRandomFreeServer(servers);
            if (server != null) {
                ip = server.getIp();
                String name = server.getName();
            }
        }
        return server;
    }

    /**
     * Uniform choice among FREE servers. With three FREE servers, nextInt(3) gives an index from 0
     * to 2. Servers of any other status are never returned.
     */
    public static Server pickRandomFreeServer(List<Server> servers) {
        java.util.List<Server> freeServers = new java.util.ArrayList<>();
        for (Server s : servers) {
            if (s.getStatus() == Status.FREE) freeServers.add(s);
        }
        if (freeServers.isEmpty()) return null;
        return freeServers.get(java.util.concurrent.ThreadLocalRandom.current().nextInt(freeServers.size()));
    }

    /**
     * Sets App.selectedServer from the stored settings for protocol 0, 1 or 2. When
     * PemGenerationException.needsFallback returns false, that protocol's fip field is used;
     * otherwise the FREE or PRO start server is chosen by userStatus. Null settings or any other
     * protocol id leave App.selectedServer unchanged, although premiumActive is still cleared.
     */
    public void selectStartServer() {
        App.premiumActive = false;
        AdSettings adSettings = this.settings.getSettings();
        if (adSettings != null) {
            String startServer;
            switch (this.settings.getProtocol()) {
                case 0:
                    if (!PemGenerationException.needsFallback(App.instance)) {
                        App.selectedServer = findServerByIp(adSettings.getFip());
                        return;
                    }
                    // A null userStatus counts as not FREE, so the PRO start server is used when
                    // updateUserStatus has not run yet.
                    if (this.userStatus == Status.FREE) {
                        startServer = adSettings.getStartFreeServer();
                    } else {
                        startServer = adSettings.getStartProServer();
                    }
                    App.selectedServer = findServerByIp(startServer);
                    return;
                case 1:
                    if (!PemGenerationException.needsFallback(App.instance)) {
                        App.selectedServer = findServerByIp(adSettings.getSsFip());
                        return;
                    }
                    if (this.userStatus == Status.FREE) {
                        startServer = adSettings.getSsStartFreeServer();
                    } else {
                        startServer = adSettings.getSsStartProServer();
                    }
                    App.selectedServer = findServerByIp(startServer);
                    return;
                case 2:
                    if (!PemGenerationException.needsFallback(App.instance)) {
                        App.selectedServer = findServerByIp(adSettings.getWgFip());
                        return;
                    }
                    if (this.userStatus == Status.FREE) {
                        startServer = adSettings.getWgStartFreeServer();
                    } else {
                        startServer = adSettings.getWgStartProServer();
                    }
                    App.selectedServer = findServerByIp(startServer);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Clears readyToConnect, then branches. With no current server it calls resetState. An allowed
     * server either runs the forced-key check or requests the server config. Any other server gets
     * the PRO dialog.
     */
    @Override
    public void startConnection() {
        readyToConnect = false;
        if (this.currentServer == null) {
            resetState();
        } else if (Status.PRO == this.userStatus || Status.FREE == this.currentServer.getStatus() || App.rewardUnlocked || !isViewAttached()) {
            App.rewardedPending = false;
            // The forced-key path runs only when App.notificationsEnabled is set and key_force_key
            // holds a non-empty string. Its result goes to DashboardConsumer 9 and errors go to
            // DashboardConsumer 14.
            if (App.notificationsEnabled && this.settings.prefs.getString("key_force_key", "") != null && !settings.prefs.getString("key_force_key", "").isEmpty()) {
                if (isViewAttached()) {
                    view.showAd(true);
                }
                ConsumerSingleObserver observer = new ConsumerSingleObserver<>(new DashboardConsumer(this, 9), new DashboardConsumer(this, 14));
                Single single = new SingleObserveOn<>(this.repository.checkForcedKey().subscribeOn(Schedulers.io()), AndroidSchedulers.mainThread());
                single.subscribe(observer);
                disposables.add(observer);
            } else {
                requestServerConfig();
            }
        } else {
            view.showProDialog(this.currentServer);
        }
    }

    /**
     * Proceeds only when readyToConnect is set and no connect is in progress. Without a view it
     * sets App.rewardedPending and resets the UI state, but still fetches user settings. Success
     * goes to DashboardConsumer 10 and errors go to DashboardConsumer 11.
     */
    @Override
    public void connect() {
        if (!connectInProgress && readyToConnect) {
            connectInProgress = true;
            if (isViewAttached()) {
                view.setConnecting(null, false, true);
            } else {
                App.rewardedPending = true;
                resetState();
            }
            ConsumerSingleObserver observer = new ConsumerSingleObserver<>(new DashboardConsumer(this, 10), new DashboardConsumer(this, 11));
            Single single = new SingleObserveOn<>(this.repository.fetchUserSettings().subscribeOn(Schedulers.io()), AndroidSchedulers.mainThread());
            single.subscribe(observer);
            disposables.add(observer);
        }
    }

    /**
     * Needs a non-null currentServer, and startConnection only calls it in that case. The config
     * is fetched for the server's dynamic flag and IP. DashboardConsumer 17 runs at subscribe
     * time, then DashboardConsumer 1 or 2 handles success or error, and DashboardErrorHandler 0
     * runs after either outcome.
     */
    public void requestServerConfig() {
        // The reward unlock is cleared here, so one unlock allows a single config request through
        // startConnection.
        App.rewardUnlocked = false;
        String ip = this.currentServer.getIp();
        int dynamic = this.currentServer.getDynamic();
        int protocol = settings.getProtocol();

        SingleObserveOn observed = new SingleObserveOn<>(repository.fetchServerConfig(dynamic, ip).subscribeOn(Schedulers.io()), AndroidSchedulers.mainThread());
        SingleDoOnSubscribe withSubscribe = new SingleDoOnSubscribe<>(observed, new DashboardConsumer(this, 17));
        Single single = new SingleDoAfterTerminate<>(withSubscribe, new DashboardErrorHandler(this, 0));
        ConsumerSingleObserver observer = new ConsumerSingleObserver<>(new DashboardConsumer(this, 1), new DashboardConsumer(this, 2));
        single.subscribe(observer);
        disposables.add(observer);
    }

    /**
     * A 403 HttpException leads to showForbidden(true), and any other error leads to
     * showConfigError. An exception thrown by the view falls back to showGenericError. resetState
     * runs in every case, with or without a view.
     */
    public void onConfigError(Throwable throwable) {
        Log.e("FirebaseFallback", "connect: config error — " + throwable.getMessage(), throwable);
        throwable.printStackTrace();
        if (isViewAttached()) {
            try {
                if ((throwable instanceof HttpException) && ((HttpException) throwable).code() == 403) {
                    view.showForbidden(Boolean.valueOf(true));
                } else {
                    view.showConfigError();
                }
                if (throwable instanceof HttpException) {
                    ((HttpException) throwable).code();
                }
            } catch (Exception ex) {
                view.showGenericError();
            }
        }
        resetState();
    }

    /**
     * startConnection clears readyToConnect first, so setting it afterwards is what allows a later
     * connect call to proceed.
     */
    @Override
    public void onConnectRequested() {
        selectServerFromSettings();
        startConnection();
        readyToConnect = true;
    }

    /**
     * Stores the new protocol id as the selected index and drops the current server and the shared
     * selection. It then reselects the server and reloads the list for the new protocol.
     */
    @Override
    public void switchProtocol(int newProtocol) {
        SettingPreferences server = settings;
        int protocol = settings.getSelectedIndex();
        settings.setSelectedIndex(newProtocol);
        App.vpnConnected = false;
        App.selectedServer = null;
        App.premiumActive = false;
        // App.bannerEnabled is held true only while updateServerSelection runs, and then set false
        // again.
        App.bannerEnabled = true;
        currentServer = null;
        launchSource = null;
        updateServerSelection(false, false);
        App.bannerEnabled = false;
        loadServerList();
    }

    @Override
    public void observeServers() {
        // One stream at a time: the stream of a later load (another protocol) replaces it.
        if (serversSubscriber != null) {
            serversSubscriber.dispose();
        }
        // Passes false, while loadServerList passes whether the list mode is 1.
        Flowable serversFlowable = repository.fetchFirestoreSettings(false);
        ObjectHelper.requireNonNull(Schedulers.io(), "scheduler is null");
        FlowableSubscribeOn serversOn = new FlowableSubscribeOn<>(serversFlowable, Schedulers.io(), !(serversFlowable instanceof FlowableCreate));
        ObjectHelper.verifyPositive(Flowable.bufferSize(), "bufferSize");
        Flowable serversObserved = RxJavaPlugins.onAssembly(new FlowableObserveOn<>(serversOn, AndroidSchedulers.mainThread(), false, Flowable.bufferSize()));
        // DashboardConsumer 16 receives each emitted list, and DashboardStreamLogger 21 receives
        // errors.
        serversSubscriber = new LambdaSubscriber<>(new DashboardConsumer(this, 16), new DashboardStreamLogger(21), Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE);
        serversObserved.subscribe(serversSubscriber);
        disposables.add(serversSubscriber);
    }

    /**
     * Writes at most one history entry per historyPending, for the current server and timestamped
     * with the current time. The observer is not added to disposables, so detaching does not
     * cancel the write. DashboardConsumer 0 handles success and CallbackDispatcher 6 handles
     * errors.
     */
    @Override
    public void saveHistory() {
        if (historyPending && currentServer != null) {
            historyPending = false;
            List<HistoryItem> items = Collections.singletonList(new HistoryItem(System.currentTimeMillis(), currentServer));
            Single single = new SingleObserveOn<>(repository.processList(items).subscribeOn(Schedulers.io()), AndroidSchedulers.mainThread());
            single.subscribe(new ConsumerSingleObserver<>(new DashboardConsumer(this, 0), new CallbackDispatcher(6)));
        }
    }

    @Override
    public void fetchConfig(String url, Boolean payload, String ovpnPath, String username) {
        // The request is skipped when url, ovpnPath or username is null. payload may be null and
        // is passed to both ConfigConsumer callbacks, code 0 for success and code 1 for errors.
        if (url != null && ovpnPath != null && username != null) {
            ConsumerSingleObserver observer = new ConsumerSingleObserver<>(
                    new com.valtavo.lib.feature.dashboard.ConfigConsumer(this, payload, 0),
                    new com.valtavo.lib.feature.dashboard.ConfigConsumer(this, payload, 1));
            Single single = new SingleObserveOn<>(this.repository.requestConfig(url, ovpnPath, username).subscribeOn(Schedulers.io()), AndroidSchedulers.mainThread());
            single.subscribe(observer);
            this.disposables.add(observer);
        }
    }

    @Override
    public void selectServer(Server server) {
        // currentServer is set even without a view. The access check and saving the server only
        // happen when a view is attached.
        currentServer = server;
        if (!isViewAttached()) {
            return;
        }
        // Refreshed before the check below, which reads userStatus.
        updateUserStatus();
        // The server is accepted for PRO users, for FREE servers, while App.connectionActive is
        // set, or when its IP equals App.rewardedServerIp. Any other server gets the pro dialog.
        if (userStatus == Status.PRO || server.getStatus() == Status.FREE || App.connectionActive || App.rewardedServerIp.equals(server.getIp())) {
            App.vpnConnected = true;
            App.selectedServer = server;
            // chosen here (by the user, the rewarded unlock or a restore): Connect keeps it
            server.setLocal(1);
            settings.setSelectedServer(server);
            view.showSelectedServer(server);
            return;
        }
        view.showProDialog(server);
    }

    /**
     * When settings exist, recomputes App.selectedServer from the start server fields, then copies
     * it into currentServer. A null result leaves the shown server unchanged.
     */
    public void restoreCurrentServer() {
        if (settings.getSettings() != null) {
            selectStartServer();
        }
        this.currentServer = App.selectedServer;
        if (this.currentServer != null) {
            view.showSelectedServer(this.currentServer);
        }
    }

    /**
     * A subscription status of 0 maps to FREE and any other value maps to PRO. If the repository
     * throws, userStatus keeps its previous value.
     */
    public void updateUserStatus() {
        try {
            this.userStatus = repository.getSubscriptionStatus() == 0 ? Status.FREE : Status.PRO;
            if (isViewAttached() && this.userStatus != null) {
                view.setAccountStatus(this.userStatus);
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Chooses the start server and sets App.vpnConnected, then schedules DelayedRunnable 10 after
     * 300 ms and shows the server and the ready state. Any exception, including one thrown by the
     * view, is only printed.
     */
    public void applyCurrentServer() {
        try {
            App.premiumActive = false;
            selectStartServer();
            App.vpnConnected = true;
            new Handler().postDelayed(new DelayedRunnable(this, 10), 300L);
            currentServer = App.selectedServer;
            view.showSelectedServer(this.currentServer);
            if (isViewAttached()) {
                view.showReady();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void notifyVpnStopped() {
        VpnStatusProvider.stopSubject.onNext(Boolean.valueOf(false));
    }

    @Override
    public void rebuildApiService(FragmentActivity activity) {
        // The repository's main API is replaced only after the Retrofit service is fully built. If
        // building throws, the previous service stays in place.
        try {
            OkHttpClient client = NetworkModule.provideOkHttpClient();
            Gson gson = new Gson();
            repository.setMainApi(new Retrofit.Builder().baseUrl(de.blinkt.openvpn.core.BuildConfig.a).client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson)).build().create(ApiMainService.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the loader when the list is stale and then loads the first server list for the current
     * protocol.
     */
    public void loadServerList() {
        String prefix = Protocol.fromId(settings.getProtocol()).key;
        // The last load time is stored per protocol, under key_last_load_time followed by the
        // protocol key. With no stored value the default 0 makes diff very large, so the list
        // counts as stale.
        long lastLoadTime = preferences.prefs.getLong("key_last_load_time".concat(prefix), 0L);
        // Example: a load 25 hours ago gives a diff above TimeUnit.DAYS.toMillis(1), which is
        // 86,400,000 ms, so the loader shows when a view is attached.
        long diff = new Date().getTime() - lastLoadTime;
        if (preferences.getListMode() == 1) {
            // In list mode 1, the loading indicator also shows on startup when App.navigationReady
            // is false, settings are stored and their getListUpWhenStart() is 1.
            if ((!App.navigationReady && settings.getSettings() != null && settings.getSettings().getListUpWhenStart() == 1) || (diff > TimeUnit.DAYS.toMillis(1L) && isViewAttached())) {
                if (isViewAttached()) {
                    this.view.showLoading();
                }
            }
        } else {
            if ((diff > TimeUnit.DAYS.toMillis(1L) && isViewAttached()) && isViewAttached()) {
                this.view.showLoading();
            }
        }
        if (App.crashReportingEnabled) {
            // While App.crashReportingEnabled is set, the fetch is deferred to DelayedRunnable 1,
            // which runs after 3500 ms.
            new Handler().postDelayed(new DelayedRunnable(this, 1), 3500L);
        } else {
            Flowable serversFlowable = repository.fetchFirestoreSettings(preferences.getListMode() == 1);
            Function fallback = Functions.justFunction(new ArrayList<>());
            FlowableOnErrorReturn withFallback = new FlowableOnErrorReturn<>(serversFlowable, fallback);
            ArrayList defaultList = new ArrayList<>();
            // Only the first emitted list is taken. An error becomes an empty list, and a stream
            // that completes empty gives the default empty list, so DashboardConsumer 4 receives a
            // list in all three cases. DashboardConsumer 5 handles any remaining error.
            Single single = new SingleObserveOn<>(new FlowableElementAtSingle<>(withFallback, 0L, defaultList).subscribeOn(Schedulers.io()), AndroidSchedulers.mainThread());
            ConsumerSingleObserver observer = new ConsumerSingleObserver<>(new DashboardConsumer(this, 4), new DashboardConsumer(this, 5));
            single.subscribe(observer);
            disposables.add(observer);
        }
    }

    /**
     * Settings whose key_last_update is more than 60,000 ms old are fetched again with
     * updateWidget true. Newer stored settings are applied directly. Missing settings, or any
     * exception, fetch again with false. Example: an update 90 s ago gives 90,000 ms, so
     * loadServers(true) runs. A missing key_last_update defaults to 0 and always counts as stale.
     */
    @Override
    public void loadSettings() {
        try {
            if (System.currentTimeMillis() - settings.prefs.getLong("key_last_update", 0L) > 60000) {
                loadServers(true);
            } else {
                adSettings = settings.getSettings();
                if (adSettings != null) {
                    applyCurrentServer();
                } else {
                    loadServers(false);
                }
            }
        } catch (Exception ex2) {
            loadServers(false);
        }
    }

    @Override
    public void pingAllServers() {
        try {
            if (App.connectionActive && isViewAttached()) {
                view.showAlreadyConnecting();
                return;
            }
            PingHelper pingHelper = new PingHelper();
            this.pingedCount = 0;
            if (isViewAttached() && isViewAttached()) {
                this.view.setPingProgress(true);
            }
            ArrayList<String> urls = new ArrayList<>();
            for (Server server : this.servers) {
                urls.add("http://" + server.getIp());
            }
            if (!urls.isEmpty()) {
                new Thread(new PingTask(this, pingHelper, urls)).start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void selectServerFromSettings() {
        AdSettings adSettings;
        App.premiumActive = false;
        adSettings = settings.getSettings();
        // A server that is already chosen is only replaced when its getLocal() is 0. This uses the
        // local IP fields, where selectStartServer uses the start server fields.
        // selectServer and the ping set it to 1, so a server the user picked is kept.
        if (adSettings != null && (this.currentServer == null || this.currentServer.getLocal() == 0)) {
            // Protocol ids other than 0, 1 and 2 leave App.selectedServer unchanged. When
            // findServerByIp finds a match, it also makes that server current and shows it. A
            // random FREE fallback only sets App.selectedServer.
            switch (this.settings.getProtocol()) {
                case 0:
                    if (!PemGenerationException.needsFallback(App.instance)) {
                        App.selectedServer = findServerByIp(adSettings.getFip());
                        break;
                    } else if (this.userStatus == Status.FREE) {
                        App.selectedServer = findServerByIp(adSettings.getLocalIp());
                        break;
                    } else {
                        App.selectedServer = findServerByIp(adSettings.getLocalProIp());
                        break;
                    }
                case 1:
                    if (!PemGenerationException.needsFallback(App.instance)) {
                        App.selectedServer = findServerByIp(adSettings.getSsFip());
                        break;
                    } else if (this.userStatus == Status.FREE) {
                        App.selectedServer = findServerByIp(adSettings.getSsLocalIp());
                        break;
                    } else {
                        App.selectedServer = findServerByIp(adSettings.getSsLocalProIp());
                        break;
                    }
                case 2:
                    if (!PemGenerationException.needsFallback(App.instance)) {
                        App.selectedServer = findServerByIp(adSettings.getWgFip());
                        break;
                    } else if (this.userStatus == Status.FREE) {
                        App.selectedServer = findServerByIp(adSettings.getWgLocalIp());
                        break;
                    }
                    else {
                        App.selectedServer = findServerByIp(adSettings.getWgLocalProIp());
                        break;
                    }
            }
        }
    }

    @Override
    public void setLastAddress(String address) {
        lastAddress = address;
    }

    /**
     * Chooses the server with the lowest nonzero ping and ignores pings of 0. Example: A=0, B=120,
     * C=80 gives C. A tie keeps the earlier server because the comparison is strict. Failed pings,
     * stored as 999, lose to any real ping. If every ping is 0, bestServer stays null, and both
     * currentServer and App.selectedServer are cleared.
     */
    public static void applyPingResults(DashboardPresenterImpl presenter, List<Server> pingedServers) {
        Server bestServer = null;
        for (Server server : pingedServers) {
            if ((bestServer == null && server.getPing() != 0) || (bestServer != null && bestServer.getPing() > server.getPing() && server.getPing() != 0)) {
                bestServer = server;
            }
        }
        String pingSummary = "";
        for (int i = 0; i < pingedServers.size(); i++) {
            pingSummary = new StringBuilder(pingSummary).append(pingedServers.get(i).getName()).append("   ")
                    .append(pingedServers.get(i).getPing()).append("\n").toString();
        }
        if (bestServer != null) {
            // setLocal(1) keeps selectServerFromSettings from replacing this choice.
            bestServer.setLocal(1);
        }
        presenter.currentServer = bestServer;
        App.premiumActive = false;
        App.vpnConnected = true;
        App.selectedServer = bestServer;
        if (presenter.isViewAttached() && presenter.currentServer != null) {
            presenter.view.showSelectedServer(presenter.currentServer);
            presenter.view.refreshServerList();
        }
        // Starts the connection once. It needs App.consentRequired, App.bannerEnabled,
        // startVpnOnLaunch and an attached view, and then clears startVpnOnLaunch and
        // consentRequired.
        if (App.consentRequired && App.bannerEnabled && presenter.startVpnOnLaunch && presenter.isViewAttached()) {
            presenter.view.startConnect(presenter.startVpnOnLaunch, true);
            presenter.startVpnOnLaunch = false;
            App.consentRequired = false;
        }
        // bannerEnabled is cleared every time ping results are applied, whatever the outcome.
        App.bannerEnabled = false;
    }

    @Override
    public void resetState() {
        // App.connectionActive is cleared even when no view is attached.
        App.connectionActive = false;
        if (isViewAttached()) {
            // Turns the connecting indicator off and passes App.rewardedPending as the third
            // argument.
            view.setConnecting(null, false, App.rewardedPending);
            view.resetView();
            view.setStatusText("");
        }
    }

    /**
     * Works like onViewAttached, except that launchSource is kept. A non-empty value makes
     * subscribeStatus skip the preference block and only refresh the protocol selector.
     */
    @Override
    public void attachFragment(DashboardFragment view, String launchSource) {
        super.onViewAttached((DashboardView) view);
        this.disposables = new CompositeDisposable();
        this.launchSource = launchSource;
        if (settings.hasSavedConfig()) {
            subscribeStatus();
        } else {
            new Handler().postDelayed(new DelayedRunnable(this, 2), 500L);
        }
    }

    /**
     * Sets the view directly and tells it which protocol plans to offer. A protocol is offered
     * when its PRO start, FREE start and fip fields are all non-null. Protocol 0 is also offered
     * whenever neither of the other two is. Example: only the protocol 1 fields set gives (false,
     * true, false). No stored settings gives (true, false, false).
     */
    @Override
    public void attachView(BaseView view) {
        this.view = (DashboardView) view;
        AdSettings adSettings = this.settings.getSettings();
        if (adSettings == null) {
            if (isViewAttached()) {
                ((DashboardView) view).setPlanOptions(true, false, false);
                return;
            }
            return;
        }
        boolean hasOpenVpn = (adSettings.getStartProServer() == null || adSettings.getStartFreeServer() == null || adSettings.getFip() == null) ? false : true;
        boolean hasSs = false;
        if (adSettings.getSsStartProServer() == null || adSettings.getSsStartFreeServer() == null || adSettings.getSsFip() == null) {
            hasSs = false;
        } else {
            hasSs = true;
        }
        boolean hasWg = (adSettings.getWgStartProServer() == null || adSettings.getWgStartFreeServer() == null || adSettings.getWgFip() == null) ? false : true;
        if (!hasSs && !hasWg) {
            hasOpenVpn = true;
        }
        if (isViewAttached()) {
            ((DashboardView) view).setPlanOptions(hasOpenVpn, hasSs, hasWg);
        }
    }

    /**
     * Clears the view and disposes each subscription added since the last attach. statusSubscriber
     * was added there for non-PRO users, so in that case the next subscribeStatus creates a new
     * one.
     */
    @Override
    public void detachView() {
        this.view = null;
        try {
            if (disposables != null) {
                disposables.dispose();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the favorite flag on each original server. It shows copies split into favorites and
     * others by whether the server's IP is in preferences.getFavoriteIps(), and both lists keep
     * the server order. The break means an IP listed twice still moves its server only once.
     */
    @Override
    public void refreshFavorites() {
        if (!servers.isEmpty() && isViewAttached()) {
            ArrayList<String> favoriteIps = preferences.getFavoriteIps();
            ArrayList<Server> favoritesList = new ArrayList<>();
            ArrayList<Server> otherServers = new ArrayList<>();
            for (Server server : servers) {
                server.setFavorite(false);
                Server copy = new Server(server);
                otherServers.add(copy);
                for (String ip : favoriteIps) {
                    if (server.getIp().equals(ip)) {
                        copy.setFavorite(true);
                        otherServers.remove(copy);
                        favoritesList.add(copy);
                        break;
                    }
                }
            }
            this.view.showFavorites(favoritesList, otherServers);
        }
    }

    @Override
    public void refreshView() {
        if (isViewAttached()) {
            this.view.refreshStatus();
        }
    }

    /**
     * Sends the name and message as a connection error report. Both outcomes only go to
     * DashboardStreamLogger 16 and 17.
     */
    @Override
    public void submitRequest(String name, String message) {
        ConsumerSingleObserver observer = new ConsumerSingleObserver<>(new DashboardStreamLogger(16), new DashboardStreamLogger(17));
        Single single = new SingleObserveOn<>(this.repository.sendConnectionError(name, message).subscribeOn(Schedulers.io()), AndroidSchedulers.mainThread());
        single.subscribe(observer);
        this.disposables.add(observer);
    }

    @Override
    public void forceReconnect() {
        // Only raises the shared flag. No request is made here.
        App.rewardedPending = true;
    }

}
