// Stand-in for ics-openvpn (de.blinkt.openvpn, a vendored module not served here): VPNLaunchHelper. Starting reports "connecting" at once and "connected" on the next main-loop turn; stopping reports "not connected". No tunnel is made.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {
    private static VpnProfile running;

    public static void startOpenVpn(VpnProfile profile, Context context) {
        running = profile;
        VpnStatus.updateStateString("CONNECTING", "", 0, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (running == profile) {
                VpnStatus.updateStateString("CONNECTED", profile.b, 0, ConnectionStatus.LEVEL_CONNECTED);
            }
        });
    }

    /** Stand-in only: the real module stops through its service binder. */
    public static void stopOpenVpn(Context context) {
        running = null;
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
    }
}
