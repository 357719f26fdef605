package com.valtavo.lib.troubleshooting;

import android.content.Context;
import android.content.Intent;

import com.valtavo.lib.App;

import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.StringReader;

/**
 * The splash screen's side of emergency mode: the controller of the emergency connection, and
 * whether the user refused the permission it needs. {@code App.notificationsEnabled} is set while
 * the emergency connection is up: the splash then takes no troubleshooting step, the server list is
 * reloaded on each request, and the dashboard asks before the connection is closed.
 */
public class EmergencyModeHelper implements VpnStatus.StateListener {
    public final EmergencyMode controller = new EmergencyMode();
    public boolean permissionDenied;

    public EmergencyModeHelper(EmergencyModeCallback callback) {
        controller.setCallback(callback);
    }

    /** Result of the permission request emergency mode needs. */
    public void setPermissionDenied(boolean denied) {
        this.permissionDenied = denied;
    }

    /** Opens the emergency connection with an OpenVPN config, unless one is being made or up. */
    public void start(Context context, String config) {
        if (controller.isActive() || permissionDenied) {
            return;
        }
        try {
            ConfigParser parser = new ConfigParser();
            parser.parseConfig(new StringReader(config));
            VpnStatus.addStateListener(this);
            controller.setState(EmergencyMode.State.CONNECTING);
            VPNLaunchHelper.startOpenVpn(parser.convertProfile(), context);
        } catch (Exception e) {
            controller.setState(EmergencyMode.State.FAILED);
        }
    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent) {
        if (level == ConnectionStatus.LEVEL_NOTCONNECTED) {
            App.notificationsEnabled = false;
        }
        if (controller.state == EmergencyMode.State.CONNECTING && level == ConnectionStatus.LEVEL_CONNECTED) {
            App.notificationsEnabled = true;
            controller.setState(EmergencyMode.State.CONNECTED);
        }
    }
}
