/*
 * Lists the callbacks the settings presenter uses to drive the screen. Setters reflect the stored
 * toggles, and showSelectedServer and setServersAvailable report server results.
 * setProtocolSelected and setProtocolAvailability drive the protocol controls, and the remaining
 * calls show warnings and errors. setWarningVisible's parameter is named pingServer, but callers
 * pass the warning's visibility.
 */
package com.valtavo.lib.feature.settings;

import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.feature.base.BaseView;

public interface SettingView extends BaseView {
    void setServersAvailable(boolean isAvailable);

    void setFindMinClientsChecked(boolean isChecked);

    void setDisconnectNotifyChecked(boolean isChecked);

    void setProtocolSelected(int selected);

    void showSelectedServer(Server server);

    void setSecondaryOptionChecked(boolean connectionType);

    void setEnglishChecked(boolean eng);

    void setWarningVisible(boolean pingServer);

    void showVpnWarning();

    void setProtocolAvailability(boolean isOvpnAvailable, boolean isSsAvailable, boolean isWgAvailable);

    void setGroupByCountryChecked(boolean groupByCountry);

    void setSortByPingChecked(boolean isChecked);

    void setPingServerChecked(boolean pingServer);

    void setStartVpnChecked(boolean isChecked);

    void showError();
}
