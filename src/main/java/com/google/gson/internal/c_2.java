package com.google.gson.internal;

import android.util.Log;

import io.reactivex.functions.Consumer;

/**
 * Stateless consumers of the dashboard presenter's streams (kinds as created there): 15 errors of
 * the VPN status streams, 16 a sent support request, 17 its error, 20 an error of the settings
 * request, 21 an error of the observed server list. They only log.
 */
public final class c_2 implements Consumer {
    public final int kind;

    public c_2(int kind) {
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
