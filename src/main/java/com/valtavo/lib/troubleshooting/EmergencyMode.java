package com.valtavo.lib.troubleshooting;

/**
 * State of the emergency connection, the tunnel through which the app reaches its API when the
 * normal way fails. Each change is passed to the callback.
 */
public class EmergencyMode {

    public enum State {
        IDLE, CONNECTING, CONNECTED, CONNECTED_STEALTH, FAILED
    }

    State state = State.IDLE;
    private EmergencyModeCallback callback;

    public void setCallback(EmergencyModeCallback callback) {
        this.callback = callback;
    }

    /** True while the emergency connection is being made or is up. */
    public boolean isActive() {
        return state == State.CONNECTING || state == State.CONNECTED || state == State.CONNECTED_STEALTH;
    }

    public void setState(State state) {
        this.state = state;
        if (callback != null) {
            callback.onEmergencyStateChanged(state);
        }
    }
}
