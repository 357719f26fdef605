package com.valtavo.lib.feature.dashboard;

import android.util.Log;

import io.reactivex.functions.Consumer;

/**
 * Stateless consumers of the dashboard presenter's streams (kinds as created there): 15 errors of
 * the VPN status streams, 16 a sent support request, 17 its error, 20 an error of the settings
 * request, 21 an error of the observed server list. They only log.
 */
public final class DashboardStreamLogger implements Consumer {
    public final int kind;

    public DashboardStreamLogger(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object obj) {
        switch (kind) {
            case 16:
                Log.d("Dashboard", "support request sent");
                return;
            case 15:
            case 17:
            case 20:
            case 21:
            default:
                Log.e("Dashboard", "stream error (" + kind + ")", obj instanceof Throwable ? (Throwable) obj : null);
                return;
        }
    }
}
