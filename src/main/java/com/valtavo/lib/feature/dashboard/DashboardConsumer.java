/*
 * Routes the results of the dashboard presenter's streams by kind. It writes the presenter's
 * shared fields, such as servers, currentServer, historyPending and connectInProgress, and touches
 * the view only while one is attached. A loaded server list replaces the presenter's list, then
 * either starts a ping round or restores a server, and after that starts observing the stored
 * list. VPN state changes set the app-wide connection flag and drive the connect button and status
 * text.
 */
package com.valtavo.lib.feature.dashboard;

import android.util.Log;

import com.valtavo.lib.App;
import com.valtavo.lib.R;
import com.valtavo.lib.VpnStatusProvider;
import com.valtavo.lib.data.pojo.Server;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Consumers of the dashboard presenter's streams; the kind says which stream and which side.
 */
public final class DashboardConsumer implements Consumer {
    public final DashboardPresenterImpl presenter;
    public final int kind;

    public DashboardConsumer(DashboardPresenterImpl presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
    }

    @Override
    public void accept(Object obj) {
        DashboardPresenterImpl p = this.presenter;
        // Read once up front. Every use below sits behind isViewAttached, which checks this same
        // field.
        DashboardView view = p.view;
        switch (kind) {
            case 0:
                // the history entry is stored
                Log.d("Dashboard", "history saved");
                return;
            case 1:
                // the server config arrived: start the engine with it
                p.historyPending = true;
                if (p.isViewAttached()) {
                    view.startVpn(String.valueOf(obj), p.currentServer);
                }
                return;
            case 2:
                p.onConfigError((Throwable) obj);
                return;
            case 4:
                onServersLoaded((List<Server>) obj);
                return;
            case 5:
                Log.e("Dashboard", "server list failed", (Throwable) obj);
                if (p.isViewAttached()) {
                    view.showReady();
                    view.showGenericError();
                }
                return;
            case 6:
                onVpnState((VpnStatusProvider.State) obj);
                return;
            case 7:
                // an account event for a free user
                p.updateUserStatus();
                p.refreshView();
                return;
            case 9:
                // Only Boolean.TRUE leads on to the config request. FALSE, null or any other value
                // hides the progress and resets the presenter.
                if (Boolean.TRUE.equals(obj)) {
                    p.requestServerConfig();
                } else {
                    if (p.isViewAttached()) {
                        view.showAd(false);
                    }
                    p.resetState();
                }
                return;
            case 10:
                // the user status is known again
                p.connectInProgress = false;
                p.updateUserStatus();
                return;
            case 11:
                p.connectInProgress = false;
                Log.e("Dashboard", "user status failed", (Throwable) obj);
                return;
            case 14:
                Log.e("Dashboard", "key check failed", (Throwable) obj);
                if (p.isViewAttached()) {
                    view.showAd(false);
                }
                p.resetState();
                return;
            case 16:
                List<Server> stored = new ArrayList<>((List<Server>) obj);
                // A ping round under way set its results on the list this replaces: they stay.
                for (Server server : stored) {
                    for (Server old : p.servers) {
                        if (server.getPing() == 0 && old.getIp().equals(server.getIp())) {
                            server.setPing(old.getPing());
                            server.setSignal(old.getSignal());
                        }
                    }
                }
                p.servers = stored;
                if (p.isViewAttached()) {
                    view.refreshServerList();
                }
                return;
            case 17:
                // the config request starts
                if (p.isViewAttached()) {
                    view.setConnecting(p.currentServer, true, false);
                }
                return;
            // Kinds without a case here, such as 3, 8, 12, 13 and 15, are ignored.
            default:
                return;
        }
    }

    private void onServersLoaded(List<Server> list) {
        DashboardPresenterImpl p = this.presenter;
        // The list is copied before it becomes the presenter's list. The screen leaves its loading
        // state whether or not the list is empty.
        p.servers = new ArrayList<>(list);
        if (p.isViewAttached()) {
            p.view.showReady();
        }
        if (p.servers.isEmpty()) {
            // no server for this protocol: none of another protocol stays listed or chosen
            p.currentServer = null;
            if (p.isViewAttached()) {
                p.view.showFavorites(new ArrayList<>(), new ArrayList<>());
                p.view.showSelectedServer(null);
            }
            return;
        }
        // Pinging is used only when the presenter asks for it and no connection is active.
        // Otherwise a start server is restored only if none is chosen and a view is attached.
        if (p.pingServer && !App.connectionActive) {
            // auto-pick by ping
            p.pingAllServers();
        } else if (p.currentServer == null && p.isViewAttached()) {
            // the start server of the settings for this protocol and account
            p.restoreCurrentServer();
        }
        p.refreshFavorites();
        // From now on the stored list's changes (pings, a refresh) reach the screen.
        p.observeServers();
    }

    private void onVpnState(VpnStatusProvider.State state) {
        DashboardPresenterImpl p = this.presenter;
        switch (state) {
            case CONNECTING:
                // CONNECTING and CONNECTED both set the app-wide connection flag, which also keeps
                // onServersLoaded from auto-pinging.
                App.connectionActive = true;
                if (p.isViewAttached()) {
                    p.view.setConnecting(p.currentServer, true, false);
                    p.view.setStatusText(App.instance.getString(R.string.vpn_status_connecting));
                }
                return;
            case CONNECTED:
                App.connectionActive = true;
                if (p.isViewAttached()) {
                    p.view.setConnecting(p.currentServer, false, false);
                    p.view.setStatusText(App.instance.getString(R.string.vpn_status_connected));
                }
                // Each time CONNECTED arrives, history is saved first and then connect runs.
                p.saveHistory();
                p.connect();
                return;
            default:
                // Every other state, including DISCONNECTED, resets the presenter before the
                // status text is set.
                p.resetState();
                if (p.isViewAttached()) {
                    p.view.setStatusText(App.instance.getString(R.string.vpn_status_disconnected));
                }
                return;
        }
    }
}
