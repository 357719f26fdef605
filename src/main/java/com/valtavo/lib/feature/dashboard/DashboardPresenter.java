package com.valtavo.lib.feature.dashboard;

import androidx.fragment.app.FragmentActivity;

import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.feature.base.BaseView;

/**
 * What the dashboard screen asks of its presenter.
 */
public interface DashboardPresenter {
    void onViewAttached(BaseView view);

    void attachView(BaseView view);

    void detachView();

    /** Attaches the fragment; a non-empty launchSource is the IP of a server unlocked by a reward. */
    void attachFragment(DashboardFragment view, String launchSource);

    void startConnection();

    void connect();

    void onConnectRequested();

    void switchProtocol(int protocol);

    void observeServers();

    void saveHistory();

    void fetchConfig(String url, Boolean payload, String ovpnPath, String username);

    void selectServer(Server server);

    void notifyVpnStopped();

    void rebuildApiService(FragmentActivity activity);

    void loadSettings();

    void pingAllServers();

    void setLastAddress(String address);

    void resetState();

    void refreshFavorites();

    void refreshView();

    void submitRequest(String name, String message);

    void forceReconnect();
}
