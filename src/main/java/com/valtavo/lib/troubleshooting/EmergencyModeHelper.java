package com.valtavo.lib.troubleshooting;

/**
 * The splash screen's side of emergency mode: the controller of the emergency connection, and
 * whether the user refused the permission it needs.
 */
public class EmergencyModeHelper {
    public final EmergencyMode controller = new EmergencyMode();
    public boolean permissionDenied;

    public EmergencyModeHelper(EmergencyModeCallback callback) {
        controller.setCallback(callback);
    }

    /** Result of the permission request emergency mode needs. */
    public void setPermissionDenied(boolean denied) {
        this.permissionDenied = denied;
    }
}
