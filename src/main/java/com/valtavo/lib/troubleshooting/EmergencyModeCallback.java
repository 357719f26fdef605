package com.valtavo.lib.troubleshooting;

/**
 * Told each time the emergency connection changes state.
 */
public interface EmergencyModeCallback {
    void onEmergencyStateChanged(EmergencyMode.State state);
}
