/*
 * Presents the settings screen. It copies stored preferences into SettingView on attach, writes
 * each toggle back to SharedPreferences, and loads server lists from Repository through RxJava.
 * attachView must run first because it sets userStatus, which the server filters read. Several
 * methods also use view without checking isViewAttached. Server work subscribes on the io
 * scheduler and delivers on the Android main thread to ServerListCallback instances, and each
 * subscription is added to disposables.
 */
package com.valtavo.lib.feature.settings;

import android.content.SharedPreferences;

import com.valtavo.lib.App;
import com.valtavo.lib.PreferenceWriter;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.Status;
import com.valtavo.lib.data.repo.Repository;
import com.valtavo.lib.feature.base.BasePresenter;
import com.valtavo.lib.feature.base.BaseView;
import com.valtavo.lib.util.Protocol;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.flowable.FlowableElementAtSingle;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleObserveOn;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SettingPresenterImpl extends BasePresenter<SettingView> implements SettingPresenter {

    public final Repository repository;

    public final SettingPreferences preferences;

    /**
     * Raw List of Server that refreshServers replaces with its filtered result. It starts empty,
     * so isEmpty checks work before any load has finished.
     */
    public List servers = new ArrayList<>();

    /**
     * Set from preferences in attachView. Null means nothing is chosen, and in that case the
     * server callbacks show the first available server instead.
     */
    public Server selectedServer;

    /**
     * FREE when the repository's subscription status is 0 and PRO otherwise. It stays null until
     * attachView runs.
     */
    public Status userStatus;

    public SettingPresenterImpl(Repository repository, SettingPreferences preferences) {
        this.repository = repository;
        this.preferences = preferences;
    }

    @Override
    public void setPingServer(boolean isChecked) {
        // Turning ping on hides the warning. Turning it off leaves the warning to the caller,
        // which shows it when both server options are off.
        if (isChecked && isViewAttached())
            view.setWarningVisible(false);
        PreferenceWriter.putBoolean(preferences.prefs, "key_ping_server", isChecked);
    }

    @Override
    public void setPushAlways(boolean isChecked) {
        // Writes through a separately obtained SharedPreferences file named preference_setting,
        // opened with mode 4, instead of through prefs. commit writes synchronously.
        preferences.context.getSharedPreferences("preference_setting", 4).edit()
                .putBoolean("key_push_always", isChecked).commit();
    }

    @Override
    public void setDisconnectNotify(boolean isChecked) {
        PreferenceWriter.putBoolean(preferences.prefs, "key_disconnect_notify", isChecked);
    }

    @Override
    public void onConnectRequested() {
        if (isViewAttached())
            view.showVpnWarning();
    }

    @Override
    public void loadServers() {
        Flowable flowable = repository.resetLoadTime();
        // Takes only the first emission of resetLoadTime. Because the default is null, a flowable
        // that completes empty sends NoSuchElementException to the index-4 consumer.
        Single subscribed = new FlowableElementAtSingle<>(flowable, 0L, null).subscribeOn(Schedulers.io());
        Single observed = new SingleObserveOn<>(subscribed, AndroidSchedulers.mainThread());
        ConsumerSingleObserver observer = new ConsumerSingleObserver<>(
                new ServerListCallback(this, 3), new ServerListCallback(this, 4));
        observed.subscribe(observer);
        disposables.add(observer);
    }

    @Override
    public void setSortByPing(boolean isChecked) {
        PreferenceWriter.putBoolean(preferences.prefs, "key_sort_by_ping", isChecked);
        // Sort by ping and group by country exclude each other, so enabling sort stores grouping
        // as false and unchecks its switch. setGroupByCountry(false) does not call back here, so
        // the two methods do not loop.
        if (isChecked) {
            setGroupByCountry(false);
            view.setGroupByCountryChecked(false);
        }
    }

    @Override
    public void attachView(BaseView baseView) {
        super.attachView((SettingView) baseView);

        // Any non-zero subscription status counts as PRO. For example, 0 gives FREE and 2 gives
        // PRO.
        userStatus = repository.getSubscriptionStatus() == 0 ? Status.FREE : Status.PRO;

        // Show selected server
        Server server = preferences.getSelectedServer();
        // Defaults differ by key when nothing is stored. Start VPN, ping server, group by country
        // and English default to off, while min-clients, disconnect notify and sort by ping
        // default to on.
        SharedPreferences sharedPreferences = preferences.prefs;
        selectedServer = server;
        if (server != null && isViewAttached()) {
            view.showSelectedServer(selectedServer);
        }

        // Start VPN
        boolean isStartVpn = sharedPreferences.getBoolean("key_start_vpn", false);
        if (isViewAttached())
            view.setStartVpnChecked(isStartVpn);

        // Ping server
        boolean isPingServer = sharedPreferences.getBoolean("key_ping_server", false);
        if (isViewAttached())
            view.setPingServerChecked(isPingServer);

        // Find min clients server
        boolean isFindMinClients = sharedPreferences.getBoolean("key_find_min_clients_server", true);
        if (isViewAttached())
            view.setFindMinClientsChecked(isFindMinClients);

        // Disconnect notify
        boolean isNotifyDisconnect = sharedPreferences.getBoolean("key_disconnect_notify", true);
        if (isViewAttached())
            view.setDisconnectNotifyChecked(isNotifyDisconnect);

        // Sort servers by ping
        boolean isSortByPing = sharedPreferences.getBoolean("key_sort_by_ping", true);
        if (isViewAttached())
            view.setSortByPingChecked(isSortByPing);

        // Group servers by country
        boolean isGroupByCountry = sharedPreferences.getBoolean("key_group_by_coutry", false);
        if (isViewAttached()) {
            view.setGroupByCountryChecked(isGroupByCountry);
        }

        // English
        boolean isEnglish = sharedPreferences.getBoolean("key_eng", false);
        if (isViewAttached()) {
            view.setEnglishChecked(isEnglish);
        }

        // Unlike the calls around it, this call is not guarded by isViewAttached.
        view.setProtocolSelected(preferences.getProtocol());

        boolean connectionType = preferences.isSecondaryOptionEnabled();
        if (isViewAttached()) {
            view.setSecondaryOptionChecked(connectionType);
        }

        // Starts the async server fetch, whose result arrives later on the main thread through
        // ServerListCallback 1 or 2.
        refreshServers();

        // A protocol counts as having servers only when its pro start, free start and fip entries
        // are all non-null.
        AdSettings adSettings = preferences.getSettings();

        // Check OpenVPN servers
        boolean hasOvpnServers = (adSettings.getStartProServer() != null
                && adSettings.getStartFreeServer() != null
                && adSettings.getFip() != null);

        // Check ShadowSocks servers
        boolean hasSsServers = (adSettings.getSsStartProServer() != null
                && adSettings.getSsStartFreeServer() != null
                && adSettings.getSsFip() != null);

        // Check WireGuard servers
        boolean hasWgServers = (adSettings.getWgStartProServer() != null
                && adSettings.getWgStartFreeServer() != null
                && adSettings.getWgFip() != null);

        // OpenVPN stays available unless another protocol has servers
        boolean isOvpnAvailable = true;
        // For example, with no Shadowsocks or WireGuard entries, OpenVPN stays enabled even if its
        // own entries are missing. With WireGuard complete and the OpenVPN fip missing, OpenVPN is
        // disabled.
        if (hasSsServers || hasWgServers) {
            isOvpnAvailable = hasOvpnServers;
        }

        if (isViewAttached()) {
            view.setProtocolAvailability(isOvpnAvailable, hasSsServers, hasWgServers);
        }
    }

    @Override
    public void setStartVpn(boolean isChecked) {
        PreferenceWriter.putBoolean(preferences.prefs, "key_start_vpn", isChecked);
        // Enabling auto-start clears the global App.consentRequired flag, while disabling leaves
        // it unchanged.
        if (isChecked)
            App.consentRequired = false;
    }

    @Override
    public void setFindMinClientsServer(boolean isChecked) {
        if (isChecked && isViewAttached())
            view.setWarningVisible(false);
        PreferenceWriter.putBoolean(preferences.prefs, "key_find_min_clients_server", isChecked);
    }

    @Override
    public void setProtocol(Protocol protocol) {
        // The server refresh starts only when the protocol really changes, and it starts before
        // the new id is stored. Choosing the current protocol again only rewrites the same id.
        if (preferences.getProtocol() != protocol.id) {
            refreshServers();
        }
        preferences.setProtocol(protocol.id);
    }

    @Override
    public void refreshProtocolView() {
        view.setProtocolSelected(preferences.getProtocol());
    }

    @Override
    public void setGroupByCountry(boolean isChecked) {
        // Mirrors setSortByPing, so enabling grouping turns sorting off in prefs and in the view.
        // The key spelling here must match the one attachView reads.
        PreferenceWriter.putBoolean(preferences.prefs, "key_group_by_coutry", isChecked);
        if (isChecked) {
            setSortByPing(false);
            view.setSortByPingChecked(false);
        }
    }

    public void refreshServers() {
        Flowable flowable = repository.fetchFirestoreSettings(false);
        // Takes the first emitted list, or an empty list if the flowable completes without one.
        // The index-0 callback then filters it by user status.
        FlowableElementAtSingle first = new FlowableElementAtSingle<>(flowable, 0L, new ArrayList<>());
        Single subscribed = new SingleFlatMap<>(first, new ServerListCallback(this, 0)).subscribeOn(Schedulers.io());
        Single observed = new SingleObserveOn<>(subscribed, AndroidSchedulers.mainThread());
        // Index 1 stores and shows the filtered result, and index 2 shows an error.
        ConsumerSingleObserver observer = new ConsumerSingleObserver<>(
                new ServerListCallback(this, 1), new ServerListCallback(this, 2));
        observed.subscribe(observer);
        disposables.add(observer);
    }

    @Override
    public void setEnglish(boolean isChecked) {
        PreferenceWriter.putBoolean(preferences.prefs, "key_eng", isChecked);
    }
}
