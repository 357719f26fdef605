// Stand-in for the WireGuard Android library (com.wireguard, not served here): GoBackend. setState UP needs a config and reports UP on the next main-loop turn; DOWN reports DOWN at once. No tunnel is made.
package com.wireguard.android.backend;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.wireguard.config.Config;

public final class GoBackend {
    private Tunnel current;

    public GoBackend(Context context) {
    }

    public Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception {
        if (state == Tunnel.State.UP) {
            if (config == null) {
                throw new IllegalArgumentException("no config");
            }
            current = tunnel;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (current == tunnel) {
                    tunnel.onStateChange(Tunnel.State.UP);
                }
            });
            return Tunnel.State.UP;
        }
        if (current == tunnel) {
            current = null;
        }
        tunnel.onStateChange(Tunnel.State.DOWN);
        return Tunnel.State.DOWN;
    }
}
