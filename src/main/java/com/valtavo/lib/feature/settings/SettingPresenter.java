/*
 * Defines what the settings screen asks of its presenter. It has a setter for each user toggle and
 * the protocol, and it has loadServers, refreshServers-style protocol refresh and
 * onConnectRequested. It extends Presenter bound to SettingView, the view it drives.
 */
package com.valtavo.lib.feature.settings;

import com.valtavo.lib.feature.base.Presenter;
import com.valtavo.lib.util.Protocol;

public interface SettingPresenter extends Presenter<SettingView> {

    void setPingServer(boolean b);

    void setPushAlways(boolean b);

    void setDisconnectNotify(boolean b);

    void onConnectRequested();

    void loadServers();

    void setSortByPing(boolean b);

    void setStartVpn(boolean isChecked);

    void setFindMinClientsServer(boolean b);

    void setProtocol(Protocol protocol);

    void refreshProtocolView();

    void setGroupByCountry(boolean b);

    void setEnglish(boolean b);
}
