// Stand-in for the WireGuard Android library (com.wireguard, not served here): Tunnel.
package com.wireguard.android.backend;

public interface Tunnel {
    enum State {
        DOWN,
        TOGGLE,
        UP
    }

    String getName();

    void onStateChange(State newState);
}
