package com.valtavo.lib.feature.dashboard;

import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.Status;
import com.valtavo.lib.feature.base.BaseView;

import java.util.List;

/**
 * The dashboard screen as its presenter sees it.
 */
public interface DashboardView extends BaseView {
    /** Shows the loading indicator of the server list and settings. */
    void showLoading();

    /** Checks the protocol choice (0 OpenVPN, 1 Shadowsocks, 2 WireGuard). */
    void setProtocolSelection(int protocol);

    /** Shows the chosen server; null shows that none is chosen. */
    void showSelectedServer(Server server);

    /** Tells the user that a connection is already running. */
    void showAlreadyConnecting();

    void setPingProgress(boolean inProgress);

    void refreshServerList();

    /** Starts the connect flow as if the connect button was pressed. */
    void startConnect(boolean startVpnOnLaunch, boolean auto);

    /** Updates the connect button: disabled while a connection is being set up. */
    void setConnecting(Server server, boolean connecting, boolean pending);

    /** Shows or hides the progress shown while the forced key is checked. */
    void showAd(boolean show);

    /** A free user picked a PRO server: offer PRO or the rewarded unlock. */
    void showProDialog(Server server);

    void showForbidden(Boolean forbidden);

    void showConfigError();

    void showGenericError();

    void setAccountStatus(Status status);

    /** Settings and server are in place: the loading indicator goes. */
    void showReady();

    /** Enables the protocol choices the settings offer. */
    void setPlanOptions(boolean openVpn, boolean shadowsocks, boolean wireGuard);

    /** Back to the idle look: no progress, connect button enabled. */
    void resetView();

    void setStatusText(String text);

    /** Shows the account status and the VPN state again. */
    void refreshStatus();

    /** Shows the server list, favourites first. */
    void showFavorites(List<Server> favorites, List<Server> others);

    /** The remote settings reply arrived. */
    void onSettingsLoaded();

    /** Starts the VPN engine of the chosen protocol with the fetched config. */
    void startVpn(String config, Server server);
}
