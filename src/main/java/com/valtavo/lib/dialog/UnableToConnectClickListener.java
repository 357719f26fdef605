/*
 * Dispatches clicks from UnableToConnectServiceDialog's buttons to its static handlers by the
 * action code stored at construction. Code 0 goes to onCloseToSplashClick, 1 to
 * onManualSettingsClick, 2 to onEmergencyModeClick, and any other value to onRestartAppClick.
 */
package com.valtavo.lib.dialog;

import android.view.View;

public final class UnableToConnectClickListener implements View.OnClickListener {
    public final int action;
    public final UnableToConnectServiceDialog dialog;

    public UnableToConnectClickListener(UnableToConnectServiceDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                UnableToConnectServiceDialog.onCloseToSplashClick(this.dialog, v);
                break;
            case 1:
                UnableToConnectServiceDialog.onManualSettingsClick(this.dialog, v);
                break;
            case 2:
                UnableToConnectServiceDialog.onEmergencyModeClick(this.dialog, v);
                break;
            default:
                UnableToConnectServiceDialog.onRestartAppClick(this.dialog, v);
                break;
        }
    }
}
